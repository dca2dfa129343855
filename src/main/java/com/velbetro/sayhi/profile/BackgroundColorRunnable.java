/*
 * Applies the gift animation's background colour to its container. GiftAnimationListener posts it
 * at animation start, only when that colour is non-zero.
 */
package com.velbetro.sayhi.profile;

final class BackgroundColorRunnable implements Runnable {
    final GiftAnimationListener listener;

    BackgroundColorRunnable(GiftAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.runnable.container.setBackgroundColor(listener.runnable.backgroundColor);
    }
}
