/*
 * Routes an update result to one of two dialogs' static handlers, chosen by mode. The dialog and
 * argument fields are cast to the types that handler needs only when the result arrives.
 */
package common.customview;

import androidx.fragment.app.DialogFragment;

import callback.UpdateCallback;

import java.io.Serializable;
import java.util.ArrayList;

public final class ChatDialogUpdateListener implements UpdateCallback {
    public final int mode;
    public final DialogFragment dialog;
    public final Serializable argument;

    /**
     * Mode 0 needs a ChatRoomEditDialog and a String argument. Any other mode needs a
     * ChatroomManageDialog and an ArrayList, or the cast in onUpdate throws ClassCastException.
     */
    public ChatDialogUpdateListener(DialogFragment dialog, Serializable argument, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.argument = argument;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.mode) {
            case 0:
                ChatRoomEditDialog.onNameUpdateResult((ChatRoomEditDialog) this.dialog, (String) this.argument, i, obj);
                return;
            default:
                ChatroomManageDialog.onUserProfileLoaded((ChatroomManageDialog) this.dialog, (ArrayList) this.argument, i, obj);
                return;
        }
    }
}
