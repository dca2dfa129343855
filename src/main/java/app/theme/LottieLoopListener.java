package app.theme;

import app.theme.LottieListener;
import com.airbnb.lottie.d_2;
import com.airbnb.lottie.h;

public final class LottieLoopListener implements LottieListener {
    public final h animation;

    public LottieLoopListener(h animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        // Same steps as LottieSpeedListener without the B(0.3f) call. A wrong result type throws
        // before the try.
        d_2 composition = (d_2) result;
        try {
            this.animation.u(composition);
            this.animation.A(1);
            this.animation.z(-1);
            this.animation.h(true);
            this.animation.s();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
