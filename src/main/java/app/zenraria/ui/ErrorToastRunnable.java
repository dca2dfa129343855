/*
 * Runs on the UI thread, posted by ReadyUpdateCallback, to act on one update result code.
 */
package app.zenraria.ui;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.points.VipDialog;

import app.billing.AppUtils;

import live.alohanow.R;

// Clears the input on success (0), otherwise shows a message for the result code.
public final class ErrorToastRunnable implements Runnable {
    public final int code;
    public final EditText input;
    public final FragmentActivity activity;

    public ErrorToastRunnable(int code, EditText editText, FragmentActivity fragmentActivity) {
        this.code = code;
        this.input = editText;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        int code = this.code;
        // On every nonzero code the typed text is left in place.
        if (code == 0) {
            this.input.setText((CharSequence)"");
            return;
        }
        FragmentActivity fragmentActivity = this.activity;
        // 103 shows error_not_connected, 122 shows the daily-limit message and then the VIP
        // dialog, 1013 shows error_msg_too_long, and any other nonzero code shows error_invalid.
        if (code != 103) {
            if (code != 122) {
                if (code != 1013) {
                    AppUtils.showShortToast(R.string.error_invalid, fragmentActivity);
                } else {
                    AppUtils.showShortToast(R.string.error_msg_too_long, fragmentActivity);
                }
            } else {
                AppUtils.showShortToast(live.alohanow.zenraria.R.string.voice_mate_daily_limit_reached, fragmentActivity);
                VipDialog.showVipDialog(fragmentActivity.getSupportFragmentManager());
            }
        } else {
            AppUtils.showShortToast(R.string.error_not_connected, fragmentActivity);
        }
    }
}
