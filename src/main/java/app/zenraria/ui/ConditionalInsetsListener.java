package app.zenraria.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ConditionalInsetsListener implements OnApplyWindowInsetsListener {
    public final boolean handleKeyboard;
    public final PlaybackStateViewModel callback;
    public final OnApplyWindowInsetsListener next;

    public ConditionalInsetsListener(boolean z, PlaybackStateViewModel joinCallback, OnApplyWindowInsetsListener listener) {
        this.handleKeyboard = z;
        this.callback = joinCallback;
        this.next = listener;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        boolean z = this.handleKeyboard;
        PlaybackStateViewModel joinCallback = this.callback;
        if (z) {
            // Mask 8 is the IME and mask 2 the navigation bars; their bottom edges are reported
            // only when handleKeyboard is set.
            joinCallback.postLeft(insets.getInsets(8).bottom, insets.getInsets(2).bottom, false);
        }
        // Mask 7 covers status, navigation and caption bars.
        Insets f = insets.getInsets(7);
        joinCallback.postRight(f.top, f.bottom);
        OnApplyWindowInsetsListener listener = this.next;
        if (listener != null) {
            // The chained listener's return value is ignored; this always returns CONSUMED.
            listener.onApplyWindowInsets(view, insets);
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
