package app.theme;

import app.theme.LottieListener;
import com.airbnb.lottie.d_2;
import com.airbnb.lottie.h;

public final class LottieSpeedListener implements LottieListener {
    public final h animation;

    public LottieSpeedListener(h animation) {
        this.animation = animation;
    }

    @Override
    public final void onResult(Object result) {
        // The cast is outside the try, so a result of another type throws to the caller. Failures
        // in the calls below are only printed.
        d_2 composition = (d_2) result;
        try {
            this.animation.u(composition);
            this.animation.A(1);
            this.animation.z(-1);
            this.animation.B(0.3f);
            this.animation.h(true);
            this.animation.s();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
