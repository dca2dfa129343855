/*
 * showResultDialog fills the images, title and formatted summary, shows the dialog and only then
 * wires the action button, because the click listener needs the shown AlertDialog. If show() fails
 * it returns null, no button is wired, and the caller gets null.
 */
package common.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.R;

/**
 * Shows the summary of a finished match-flip session (flips, matches and gift score) in a
 * CustomAlertBuilderNew dialog whose action button closes it.
 */
public class PopupResultDialogBuilder {
    private final Activity activity;

    public PopupResultDialogBuilder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The clicked view is not used; the parameters let the method serve as a View.OnClickListener
     * lambda.
     */
    public static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    public AlertDialog showResultDialog(int flipCount, int matchCount, int giftScore) {
        final CustomAlertBuilderNew builder = new CustomAlertBuilderNew(activity, 1)
                .setTopIcon(R.drawable.img_gender_filter_big)
                .setBanner(R.drawable.alert_dialog_banner_bkg, R.drawable.alert_dialog_banner_img);
        builder.setTitle(R.string.popup_result_title)
                .setMessage(activity.getString(R.string.popup_result_summary, flipCount, matchCount, giftScore))
                .setCancelable(true);
        final AlertDialog dialog = builder.show();
        if (dialog != null) {
            builder.setOnActionListener(R.string.ok, v -> dismissDialog(dialog, v));
        }
        return dialog;
    }
}
