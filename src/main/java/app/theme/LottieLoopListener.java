/*
 * Starts a looping Lottie animation once its composition has loaded. The listener is handed to a
 * composition loader, and onResult puts the result on the wrapped LottieDrawable and plays it at
 * the drawable's current speed.
 */
package app.theme;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieListener;

public final class LottieLoopListener implements LottieListener<LottieComposition> {
    public final LottieDrawable animation;

    public LottieLoopListener(LottieDrawable animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(LottieComposition result) {
        // Same steps as LottieSpeedListener without the setSpeed(0.3f) call.
        LottieComposition composition = result;
        try {
            this.animation.setComposition(composition);
            this.animation.setRepeatMode(LottieDrawable.RESTART);
            // INFINITE together with RESTART makes each cycle jump back to the first frame instead
            // of playing in reverse.
            this.animation.setRepeatCount(LottieDrawable.INFINITE);
            this.animation.enableMergePathsForKitKatAndAbove(true);
            this.animation.playAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
