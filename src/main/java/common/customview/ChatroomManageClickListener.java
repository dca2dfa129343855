/*
 * Forwards a view click to one of three dialog handlers chosen by mode, casting the held dialog to
 * the type that handler expects.
 */
package common.customview;

import android.view.View;

import androidx.fragment.app.DialogFragment;

public final class ChatroomManageClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogFragment dialog;

    public ChatroomManageClickListener(DialogFragment dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        DialogFragment dialog = this.dialog;
        // Mode 0 expects a ChatroomManageDialog, 1 a MusicLocalListDialog, and any other value a
        // UserProfileDialog. A mismatch throws ClassCastException at click time.
        switch (mode) {
            case 0:
                ChatroomManageDialog.onAvatarClicked((ChatroomManageDialog) dialog, view);
                return;
            case 1:
                ((MusicLocalListDialog) dialog).onConfirmClick(view);
                return;
            default:
                ((UserProfileDialog) dialog).onGiftHistoryClicked(view);
                return;
        }
    }
}
