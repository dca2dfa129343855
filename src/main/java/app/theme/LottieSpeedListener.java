/*
 * Starts a slowed, endlessly looping Lottie animation when its composition arrives. onResult puts
 * the composition on the wrapped LottieDrawable, sets restart looping at 0.3 times normal speed,
 * and then plays it.
 */
package app.theme;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

public final class LottieSpeedListener implements LottieListener<LottieComposition> {
    public final LottieDrawable animation;

    public LottieSpeedListener(LottieDrawable animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(LottieComposition result) {
        // Failures in the calls below are only printed.
        LottieComposition composition = result;
        try {
            // The composition has to be set before playAnimation, so that playback runs the newly
            // loaded frames.
            this.animation.setComposition(composition);
            this.animation.setRepeatMode(LottieDrawable.RESTART);
            this.animation.setRepeatCount(LottieDrawable.INFINITE);
            // At a factor of 0.3, one cycle takes about 3.3 times its authored duration.
            this.animation.setSpeed(0.3f);
            this.animation.enableMergePathsForKitKatAndAbove(true);
            this.animation.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
