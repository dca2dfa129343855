/*
 * Shows a gift bitmap as a centred 150dp square image over a FrameLayout and plays the given
 * animation on it. It holds the state that the helper classes read back: the container, the
 * background colour (0 means no tint) and the listener to notify once the image is removed.
 * GiftAnimationListener, BackgroundColorRunnable and RemoveViewRunnable all reach into these
 * fields through this object.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

final class GiftAnimationRunnable implements Runnable {
    final Activity activity;
    final Bitmap bitmap;
    final FrameLayout container;
    final AnimationSet animation;
    final int backgroundColor;
    final ReceivedGiftsActivity.OnGiftReadyListener listener;

    GiftAnimationRunnable(int backgroundColor, Activity activity, Bitmap bitmap, AnimationSet animationSet,
                          FrameLayout frameLayout, ReceivedGiftsActivity.OnGiftReadyListener listener) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.container = frameLayout;
        this.animation = animationSet;
        this.backgroundColor = backgroundColor;
        this.listener = listener;
    }

    @Override
    public final void run() {
        Context context = activity;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the side is 150dp converted to pixels and
        // truncated by the cast; for example, it is 450 pixels at a density of 3.0.
        int size = (int) TypedValue.applyDimension(1, 150.0F,
                context.getResources().getDisplayMetrics());
        ImageView imageView = new ImageView(context);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        // 17 is Gravity.CENTER, which puts the image in the middle of the container.
        layoutParams.gravity = 17;
        imageView.setImageBitmap(bitmap);
        container.addView(imageView, layoutParams);
        Animation.AnimationListener animationListener = new GiftAnimationListener(this, imageView);
        // The listener is attached before startAnimation so the start callback is not missed. Any
        // listener already on the shared AnimationSet is replaced.
        animation.setAnimationListener(animationListener);
        imageView.startAnimation(animation);
    }
}
