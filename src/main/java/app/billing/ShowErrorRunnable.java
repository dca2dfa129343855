/*
 * Runnable that, when run, shows R.string.error_invalid as a short toast on the stored activity.
 */
package app.billing;

import android.app.Activity;

import live.alohanow.R;

final class ShowErrorRunnable implements Runnable {
    final Activity activity;

    ShowErrorRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AppUtils.showShortToast(R.string.error_invalid, activity);
    }
}
