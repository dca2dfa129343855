package app.chatroom;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieListener;
import com.airbnb.lottie.h;

/** Lottie 合成加载完成后设置到动画对象并播放 */
public final class LottieResultListener implements LottieListener {
    /** 内部区分类型（两个分支行为相同） */
    public final int type;
    /** 接收合成的 Lottie 动画对象 */
    public final h animationView;

    public LottieResultListener(h animationView, int type) {
        this.type = type;
        this.animationView = animationView;
    }

    @Override
    public final void onResult(Object result) {
        // result must be a LottieComposition. Any exception while applying it is printed and
        // swallowed, so the caller never sees it.
        LottieComposition composition;
        switch (type) {
            case 0: {
                composition = (LottieComposition) result;
                try {
                    animationView.u(composition);
                    animationView.A(1);
                    animationView.z(-1);
                    animationView.h(true);
                    animationView.s();
                } catch (Exception e) { e.printStackTrace(); }
                return;
            }
            default: {
                composition = (LottieComposition) result;
                try {
                    animationView.u(composition);
                    animationView.A(1);
                    animationView.z(-1);
                    animationView.h(true);
                    animationView.s();
                } catch (Exception e) { e.printStackTrace(); }
                return;
            }
        }
    }
}
