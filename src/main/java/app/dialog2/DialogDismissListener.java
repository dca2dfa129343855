/*
 * Closes a dialog on a view click, the kind chosen by action: 0 dismisses an AlertDialog, 1
 * cancels a RateDialogFragment's dialog, and any other value passes the target and clicked view to
 * PopupResultDialogBuilder.dismissDialog.
 */
package app.dialog2;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import common.customview.PopupResultDialogBuilder;

public final class DialogDismissListener implements View.OnClickListener {

    public final int action;

    /**
     * Held as the context-menu listener type because Dialog and Fragment both implement it;
     * onClick casts it by action, so a mismatched pair throws ClassCastException.
     */
    public final View.OnCreateContextMenuListener target;

    public DialogDismissListener(View.OnCreateContextMenuListener target, int type) {
        this.action = type;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        int action = this.action;
        View.OnCreateContextMenuListener target = this.target;
        switch (action) {
            case 0:
                ((AlertDialog) target).dismiss();
                return;
            case 1:
                DialogFragment fragment = (RateDialogFragment) target;
                int none = RateDialogFragment.NONE;
                fragment.getDialog().cancel();
                return;
            default:
                PopupResultDialogBuilder.dismissDialog((Dialog) target, v);
        }
    }
}
