package com.renlevik.plugin.zenraria;

import android.view.View;

import androidx.core.view.t1_2;

import java.util.List;

import app.zenraria.ui.PlaybackStateViewModel;

/// Window insets animation callback: reports the bottom insets of
///   types 8 and 2 to the listener, while animating and at the end.
final class InsetsAnimationCallback extends androidx.core.view.o1_2.b_2 {
    final PlaybackStateViewModel listener;
    final View view;

    InsetsAnimationCallback(PlaybackStateViewModel listener, View _view) {
        super();
        this.listener = listener;
        this.view = _view;
    }

    @Override
    public final void b() {
        t1_2 insetsCompat = androidx.core.view.u0_2.o(this.view);
        // When no insets are available, nothing is reported.
        if (insetsCompat != null) {
            int imeInset = insetsCompat.f(8).d;
            int navInset = insetsCompat.f(2).d;
            // Reports with a false final flag; d below passes true.
            this.listener.postState(imeInset, navInset, false);
        }
    }

    @Override
    public final t1_2 d(t1_2 insetsCompat,
                                         List<androidx.core.view.o1_2> animations) {
        int imeInset = insetsCompat.f(8).d;
        int navInset = insetsCompat.f(2).d;
        this.listener.postState(imeInset, navInset, true);
        // Returns the insets unchanged, so nothing is consumed.
        return insetsCompat;
    }
}
