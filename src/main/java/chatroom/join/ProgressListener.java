/*
 * Its target is ChatRoomJoinDialog.onProgressUpdate, which filters updates by the dialog's session
 * id and acts on their status.
 */
package chatroom.join;

import com.google.android.play.core.splitinstall.SplitInstallSessionState;
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener;

/**
 * Forwards each install state update to the dialog.
 */
public final class ProgressListener implements SplitInstallStateUpdatedListener {

    public final ChatRoomJoinDialog dialog;

    public ProgressListener(ChatRoomJoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onStateUpdate(SplitInstallSessionState updateObject) {
        ChatRoomJoinDialog.onProgressUpdate(dialog, updateObject);
    }
}
