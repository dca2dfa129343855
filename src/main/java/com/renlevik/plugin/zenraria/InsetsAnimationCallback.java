package com.renlevik.plugin.zenraria;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import app.zenraria.ui.PlaybackStateViewModel;

/// Window insets animation callback: reports the bottom insets of
///   types 8 and 2 to the listener, while animating and at the end.
final class InsetsAnimationCallback extends WindowInsetsAnimationCompat.Callback {
    final PlaybackStateViewModel listener;
    final View view;

    InsetsAnimationCallback(PlaybackStateViewModel listener, View _view) {
        super(DISPATCH_MODE_CONTINUE_ON_SUBTREE);
        this.listener = listener;
        this.view = _view;
    }

    @Override
    public final void onEnd(WindowInsetsAnimationCompat animation) {
        WindowInsetsCompat insetsCompat = ViewCompat.getRootWindowInsets(this.view);
        // When no insets are available, nothing is reported.
        if (insetsCompat != null) {
            int imeInset = insetsCompat.getInsets(8).bottom;
            int navInset = insetsCompat.getInsets(2).bottom;
            // Reports with a false final flag; onProgress below passes true.
            this.listener.postLeft(imeInset, navInset, false);
        }
    }

    @Override
    public final WindowInsetsCompat onProgress(WindowInsetsCompat insetsCompat,
                                         List<WindowInsetsAnimationCompat> animations) {
        int imeInset = insetsCompat.getInsets(8).bottom;
        int navInset = insetsCompat.getInsets(2).bottom;
        this.listener.postLeft(imeInset, navInset, true);
        // Returns the insets unchanged, so nothing is consumed.
        return insetsCompat;
    }
}
