/*
 * Carries the encoder's result code from its worker thread to the UI thread, where the toast and
 * the dialog may be touched.
 */
package app.callbacks2;

import android.app.Activity;

import app.billing.AppUtils;

import com.velbetro.sayhi.viewhelper.AnimListActivity;

import live.alohanow.R;

/**
 * Reports on the UI thread whether the encoded gif was saved, then closes the encode dialog.
 */
final class GifSaveResultRunnable implements Runnable {
    final AnimListActivity.GifEncodeDialog dialog;
    final int code;
    final Activity activity;

    GifSaveResultRunnable(AnimListActivity.GifEncodeDialog dialog, int code, Activity activity) {
        this.dialog = dialog;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Only code 0 counts as saved; any other value, negative ones included, shows the
        // send-failed text.
        if (this.code == 0) {
            AppUtils.showShortToast(R.string.saved, this.activity);
        } else {
            AppUtils.showShortToast(R.string.msg_status_send_failed, this.activity);
        }
        // Reached after either toast, so the dialog closes whichever result came back.
        this.dialog.dismiss();
    }
}
