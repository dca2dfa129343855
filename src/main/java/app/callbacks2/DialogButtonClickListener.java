/*
 * Handles a click on an AlertDialog button, with the behavior picked by an action code fixed at
 * construction.
 */
package app.callbacks2;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import common.customview.CustomAlertBuilderRecyclerView;

public final class DialogButtonClickListener
        implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int action;

    public DialogButtonClickListener(int action, AlertDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        // Action 0 only dismisses the dialog, and every other value goes through
        // CustomAlertBuilderRecyclerView.cancelDialog with the clicked view.
        switch(action) {
            case 0:
                dialog.dismiss();
                return;
            default:
                CustomAlertBuilderRecyclerView.cancelDialog(dialog, v);
                return;
        }
    }
}
