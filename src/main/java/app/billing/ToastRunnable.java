package app.billing;

import android.app.Activity;

/**
 * Shows a toast on the UI thread for AppUtils when called from another thread. Kind 0: long
 * toast of a string resource, 1: long toast of a text, 2: short toast of a text.
 */
final class ToastRunnable implements Runnable {
    private final int kind;
    private final Activity activity;
    private final Object msg;

    ToastRunnable(int kind, Activity activity, Object msg) {
        this.kind = kind;
        this.activity = activity;
        this.msg = msg;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AppUtils.showLongToastQuiet((Integer) this.msg, this.activity);
                return;
            case 1:
                AppUtils.showLongToastQuiet(this.activity, (String) this.msg);
                return;
            default:
                AppUtils.showShortToastQuiet(this.activity, (String) this.msg);
        }
    }
}
