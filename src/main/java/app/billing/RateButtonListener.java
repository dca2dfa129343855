/*
 * Handles the rating dialog's rate button: opens this app's store details page, then marks the
 * current version as rated, saves that, and closes the dialog.
 */
package app.billing;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbetro.sayhi.ChatHelper;

final class RateButtonListener implements View.OnClickListener {
    final AppRater owner;
    final Dialog dialog;

    RateButtonListener(AppRater owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Dialog dialog = this.dialog;
        AppRater owner = this.owner;
        try {
            Uri uri = Uri.parse(String.format("market://details?id=%s", AppRater.getActivity(owner).getPackageName()));
            Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);

            // The intent is tied to the store app only when ChatHelper.isPackageInstalled reports
            // it present; otherwise any handler of the URI may open it.
            if (ChatHelper.isPackageInstalled(AppRater.getActivity(owner), "com.android.vending")) {
                // Set package to make intent specific to Play Store
                intent.setPackage("com.android.vending");
            }
            AppRater.getActivity(owner).startActivity(intent);
            AppRater.markRated(owner);

            AppRater.persistState(owner);
            dialog.dismiss();
        } catch (Exception e) {
            // Even when the store page cannot be opened, the version counts as rated, so the
            // prompt does not come back.
            AppRater.markRated(owner);
            AppRater.persistState(owner);

            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }
}
