/*
 * Closes a given AlertDialog when a dialog button is pressed, whichever dialog or button raised
 * the click.
 */
package profile.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final AlertDialog dialog;

    DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int whichButton) {
        // Any exception from dismiss is swallowed, so the button click never propagates it.
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }
}
