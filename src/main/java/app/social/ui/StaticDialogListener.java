package app.social.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Button of a dialog shown from a static helper. Kind 2 is the OK of the "user from another app"
 * dialog (no installed app opens sayhi:// links): it opens the SayHi app's store listing. Every
 * kind closes the dialog.
 */
public final class StaticDialogListener implements View.OnClickListener {
    public final int kind;
    public final Activity activity;
    public final AlertDialog dialog;

    public StaticDialogListener(int kind, Activity activity, AlertDialog dialog) {
        this.kind = kind;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 2) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=com.velbetro.sayhi"));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
        dialog.dismiss();
    }
}
