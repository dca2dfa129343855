/*
 * Records a decline when the rating dialog is cancelled; the flag stays in memory until a later
 * saveState writes it.
 */
package app.billing;

import android.content.DialogInterface;

final class RateDialogCancelListener implements DialogInterface.OnCancelListener {
    final AppRater owner;
    RateDialogCancelListener(AppRater owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface d) {
        AppRater.markDeclined(this.owner);
    }
}
