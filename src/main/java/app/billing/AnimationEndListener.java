/*
 * When the view animation ends, posts a ViewRemover built from the container and its image view
 * onto the container's message queue; start and repeat events do nothing.
 */
package app.billing;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

final class AnimationEndListener implements Animation.AnimationListener {
    final ViewGroup container;
    final ImageView imageView;

    AnimationEndListener(ViewGroup container, ImageView imageView) {
        this.container = container;
        this.imageView = imageView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        final ViewGroup container = this.container;
        final ImageView imageView = this.imageView;
        // Posting defers this work until after the animation callback returns, instead of running
        // it inside that callback.
        container.post(new ViewRemover(container, imageView));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
