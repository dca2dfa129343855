/*
 * Sends a click to ChatroomManageDialog's password handler for mode 0, or to
 * MusicLocalListDialog.cancelDialog for any other mode.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogFragment dialog;

    public DialogClickListener(DialogFragment dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        DialogFragment dialog = this.dialog;
        // The dialog is cast only when the click arrives, so a dialog that does not match the mode
        // surfaces as a ClassCastException at that point.
        switch (mode) {
            case 0:
                ChatroomManageDialog.onPasswordClicked((ChatroomManageDialog) dialog, view);
                return;
            default:
                ((MusicLocalListDialog) dialog).cancelDialog(view);
                return;
        }
    }
}
