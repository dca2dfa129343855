package app.billing;

import android.app.Dialog;

/**
 * Dismisses BillingManager's buy dialog on the UI thread once a coin purchase has been verified.
 * Kind 0 follows a successful verification, kind 1 a failed one.
 */
final class PurchaseDialogDismissTask implements Runnable {
    private final int kind;
    private final BillingManager manager;
    private final Dialog dialog;

    PurchaseDialogDismissTask(int kind, BillingManager manager, Dialog dialog) {
        this.kind = kind;
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.kind == 0) {
            BillingManager.dismissDialog(this.manager, this.dialog);
        } else {
            BillingManager.dismissPendingDialog(this.manager, this.dialog);
        }
    }
}
