package app.billing;

import android.app.Activity;

/**
 * Shows a short toast for the stored code through CommonUtils.showShortToastQuiet when run.
 */
public final class ActivityRunnable implements Runnable {
    public final Activity activity;
    public final int code;

    public ActivityRunnable(final Activity activity, final int code) {
        this.activity = activity;
        this.code = code;
    }

    @Override
    public final void run() {
        CommonUtils.showShortToastQuiet(this.code, this.activity);
    }
}
