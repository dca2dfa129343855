package app.billing;

import android.app.Activity;

/**
 * Shows a short toast for the stored code through AppUtils.showShortToastQuiet when run.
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
        AppUtils.showShortToastQuiet(this.code, this.activity);
    }
}
