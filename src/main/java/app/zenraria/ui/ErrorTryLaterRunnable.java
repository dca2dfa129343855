/*
 * Runnable that, when run, shows the short try-later error toast on the FragmentActivity given at
 * construction.
 */
package app.zenraria.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaFragment2;

import live.alohanow.R;

public final class ErrorTryLaterRunnable implements Runnable {
    public final Activity activity;

    public ErrorTryLaterRunnable(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        int i = ZenraRiaFragment2.DEFAULT_VALUE;
        // The thread is set by whoever runs this, so it is posted with runOnUiThread or a Handler
        // when the toast must show on the main thread.
        AppUtils.showShortToast(R.string.error_try_later, this.activity);
    }
}
