/*
 * Forwards window insets to a PlaybackStateViewModel. When handleKeyboard is set, postLeft gets
 * the keyboard and navigation-bar bottoms, and postRight gets the type-7 top and bottom on every
 * call. An optional next listener then receives the same insets, but its return value is dropped
 * and CONSUMED is returned.
 */
package app.zenraria.ui;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class ConditionalInsetsListener implements OnApplyWindowInsetsListener {
    public final boolean handleKeyboard;
    public final PlaybackStateViewModel callback;
    public final OnApplyWindowInsetsListener next;

    public ConditionalInsetsListener(boolean handleKeyboard, PlaybackStateViewModel callback, OnApplyWindowInsetsListener next) {
        this.handleKeyboard = handleKeyboard;
        this.callback = callback;
        this.next = next;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        if (this.handleKeyboard) {
            // In WindowInsetsCompat.Type, mask 8 is the IME and mask 2 the navigation bars; only
            // their bottom edges are passed on.
            this.callback.postLeft(insets.getInsets(8).bottom, insets.getInsets(2).bottom, false);
        }
        Insets systemBars = insets.getInsets(7);
        this.callback.postRight(systemBars.top, systemBars.bottom);
        OnApplyWindowInsetsListener listener = this.next;
        if (listener != null) {
            listener.onApplyWindowInsets(view, insets);
        }
        return WindowInsetsCompat.CONSUMED;
    }
}
