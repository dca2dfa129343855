/*
 * Before starting a call from the match screen, checks that the activity is alive and, in a
 * non-default session mode, that the account has at least 8 points. With enough points, or in
 * default mode, it starts the call activity with the stored profile, tag and refresh flag;
 * otherwise it shows a points dialog and starts nothing.
 */
package live.alohanow;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import app.chatutil.SessionPrefs;
import app.effect.ProfileInfo;
import app.ui.callbacks.CallSettings;
import app.ui.callbacks.DialogDismissClickListener;
import app.ui.callbacks.FinishOnDismissListener;

import common.customview.CustomAlertBuilderNew;

public final class PointsCheckRunnable implements Runnable {
    public final MatchFlipActivity.ActivityRef host;
    public final String tag;
    public final ProfileInfo callback;
    public final boolean forceRefresh;

    public PointsCheckRunnable(MatchFlipActivity.ActivityRef host, String tag,
                               ProfileInfo callback, boolean forceRefresh) {
        this.host = host;
        this.tag = tag;
        this.callback = callback;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        final String tag = this.tag;
        final ProfileInfo cb = this.callback;
        final boolean forceRefresh = this.forceRefresh;
        final MatchFlipActivity.ActivityRef host = this.host;
        final MatchFlipActivity act = host.activity;
        // Returns early so no dialog or activity launch is tried on a finishing or destroyed
        // activity.
        if (act.isFinishing() || act.isDestroyed()) return;
        boolean proceed;
        if (SessionPrefs.isNotDefaultMode()) {
            ChatManager.getInstance();
            // The threshold is 8, the same number the dialog message quotes; for example 7 points
            // shows the dialog and 8 proceeds to the call.
            if (AccountSession.getPoints() >= 8) {
                proceed = true;
            } else {
                String title = act.getString(R.string.title_not_enough_points);
                String message = new StringBuilder(act.getString(R.string.gender_preference_explain))
                        .append("\n\n")
                        .append(act.getString(R.string.points_each_time,
                                String.valueOf(8)))
                        .toString();
                CustomAlertBuilderNew builder = new CustomAlertBuilderNew(act, 1)
                        .setTopIcon(R.drawable.img_points_big)
                        .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
                builder.setTitle(title).setMessage(message);
                AlertDialog dlg = builder.show();
                // The action listener is set after show() because it takes the dialog instance
                // that show() returns.
                builder.setOnActionListener(R.string.buy_points,
                        new DialogDismissClickListener(act, dlg));
                // The dialog can't be cancelled, so it closes only through its own controls, and
                // its dismissal is handed to FinishOnDismissListener.
                dlg.setCancelable(false);
                dlg.setOnDismissListener(new FinishOnDismissListener(act));
                proceed = false;
            }
        } else {
            proceed = true;
        }
        if (proceed) {
            CallSettings.getInstance().startCallActivity(
                    0, host.activity, null, cb, tag, forceRefresh);
        }
    }
}
