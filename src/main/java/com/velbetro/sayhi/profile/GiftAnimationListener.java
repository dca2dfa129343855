/*
 * Ties the gift animation's lifecycle to its container. Start posts the background tint when one
 * is set, and end posts removal of the gift image. Both go through container.post, so the view
 * changes run from the container's message queue instead of inside the animation callback.
 */
package com.velbetro.sayhi.profile;

import android.view.animation.Animation;
import android.widget.ImageView;

final class GiftAnimationListener implements Animation.AnimationListener {
    final GiftAnimationRunnable runnable;
    final ImageView imageView;

    GiftAnimationListener(GiftAnimationRunnable runnable, ImageView imageView) {
        this.runnable = runnable;
        this.imageView = imageView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        runnable.container.post(new RemoveViewRunnable(this));
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        if (runnable.backgroundColor != 0) {
            runnable.container.post(new BackgroundColorRunnable(this));
        }
    }
}
