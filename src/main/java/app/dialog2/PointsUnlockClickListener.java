/*
 * Handles the action button of the points-unlock dialog. With enough points it runs UnlockAreaTask
 * on AccountSession.executor once RequestSession.checkConnectivity allows it, and leaves closing
 * the dialog to PointsResultCallback; otherwise it opens the points purchase screen and dismisses
 * the dialog at once.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

public final class PointsUnlockClickListener implements View.OnClickListener {

    public final Activity activity;

    public final AlertDialog dialog;
    public final String regionName;
    /**
     * Fixed when the dialog is built (700 or more points in RegionPickListener) and not rechecked
     * on click.
     */
    public final boolean pointsAvailable;

    public PointsUnlockClickListener(boolean hasSufficientPoints, Activity activity, String regionName, AlertDialog dialog) {
        this.pointsAvailable = hasSufficientPoints;
        this.activity = activity;
        this.regionName = regionName;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        boolean pointsAvailable = this.pointsAvailable;
        Activity activity2 = this.activity;
        AlertDialog dialog = this.dialog;
        if (pointsAvailable) {
            PointsResultCallback callback = new PointsResultCallback(activity2, this.regionName, dialog);
            // If checkConnectivity returns false, no task runs and this method leaves the dialog
            // open.
            if (RequestSession.checkConnectivity(activity2, callback)) {
                AccountSession.executor.execute(new UnlockAreaTask(activity2, callback));
                return;
            }
            return;
        }
        ChatHelper.openBuyPoints(activity2);
        dialog.dismiss();
    }
}
