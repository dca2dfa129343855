/*
 * Receives the outcome of a region unlock paid with points and applies it on the activity's UI
 * thread: code 0 stores the region key resolved from the chosen name, 120 shows a
 * not-enough-points toast and opens the points purchase screen, and any other code shows "ERROR:"
 * and the number.
 */
package app.dialog2;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import app.billing.AppUtils;

import callback.UpdateCallback;

import com.velbetro.sayhi.ChatHelper;

import live.alohanow.R;

import app.chatutil.SessionPrefs;

final class PointsResultCallback implements UpdateCallback {

    final Activity activity;
    final String regionName;
    final AlertDialog dialog;

    PointsResultCallback(Activity activity, String regionName, AlertDialog dialog) {
        this.activity = activity;
        this.regionName = regionName;
        this.dialog = dialog;
    }

    @Override
    public final void onUpdate(int resultCode, Object obj) {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                PointsResultCallback callback = PointsResultCallback.this;
                try {
                    if (resultCode == 0) {
                        SessionPrefs.setRegion(Dialogs.resolveRegionKey(callback.activity, callback.regionName));
                    } else if (resultCode == 120) {
                        AppUtils.showLongToast(R.string.title_not_enough_points, callback.activity);
                        ChatHelper.openBuyPoints(callback.activity);
                    } else {
                        AppUtils.showLongToast(callback.activity, "ERROR:" + resultCode);
                    }
                    // Reached after every branch, so the confirmation dialog closes whatever the
                    // outcome; an exception earlier in the block leaves it open.
                    callback.dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        activity.runOnUiThread(task);
    }
}
