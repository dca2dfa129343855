/*
 * Takes a loaded Lottie composition, installs it on the drawable and starts an endless restarting
 * loop with merge paths enabled. Both type branches run identical steps, so type does not change
 * behaviour. Any exception from the drawable is printed and swallowed, and the animation is then
 * left unplayed.
 */
package app.chatroom;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.LottieDrawable;

/** Lottie 合成加载完成后设置到动画对象并播放 */
public final class LottieResultListener implements LottieListener<LottieComposition> {
    /** 内部区分类型（两个分支行为相同） */
    public final int type;
    /** 接收合成的 Lottie 动画对象 */
    public final LottieDrawable animationView;

    public LottieResultListener(LottieDrawable animationView, int type) {
        this.type = type;
        this.animationView = animationView;
    }

    @Override
    public final void onResult(LottieComposition result) {
        LottieComposition composition;
        switch (type) {
            case 0: {
                composition = result;
                try {
                    animationView.setComposition(composition);
                    // RESTART with an INFINITE repeat count replays from the first frame each
                    // cycle instead of reversing.
                    animationView.setRepeatMode(LottieDrawable.RESTART);
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    // Lottie leaves merge paths off by default; turning them on lets compositions
                    // that use them render on supported API levels.
                    animationView.enableMergePathsForKitKatAndAbove(true);
                    animationView.playAnimation();
                } catch (Exception e) { e.printStackTrace(); }
                return;
            }
            default: {
                composition = result;
                try {
                    animationView.setComposition(composition);
                    animationView.setRepeatMode(LottieDrawable.RESTART);
                    animationView.setRepeatCount(LottieDrawable.INFINITE);
                    animationView.enableMergePathsForKitKatAndAbove(true);
                    animationView.playAnimation();
                } catch (Exception e) { e.printStackTrace(); }
                return;
            }
        }
    }
}
