/*
 * Runnable that turns an error code into a short toast on the given activity, and for one code it
 * also opens the points dialog. A code of 0 shows nothing.
 */
package app.zenraria.ui;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.billing.AppUtils;

import com.renlevik.plugin.zenraria.ZenraRiaHelper;

import live.alohanow.R;

public final class ErrorMessageRunnable implements Runnable {
    public final int errorCode;
    public final Activity activity;

    public ErrorMessageRunnable(int i, FragmentActivity fragmentActivity) {
        this.errorCode = i;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        int i = this.errorCode;
        if (i != 0) {
            Activity activity = this.activity;
            // 103 shows the not-connected text, 122 the daily-limit text followed by the points
            // dialog, 1013 the message-too-long text, and any other non-zero code the generic
            // invalid text.
            if (i == 103) {
                AppUtils.showShortToast(R.string.error_not_connected, activity);
            } else if (i == 122) {
                AppUtils.showShortToast(live.alohanow.voicemate.R.string.voice_mate_daily_limit_reached, activity);
                // This cast holds because the constructor accepts only a FragmentActivity.
                ZenraRiaHelper.showPointsDialog((FragmentActivity) activity);
            } else if (i != 1013) {
                AppUtils.showShortToast(R.string.error_invalid, activity);
            } else {
                AppUtils.showShortToast(R.string.error_msg_too_long, activity);
            }
        }
    }
}
