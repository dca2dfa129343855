package chatroom.join;

import feature.ProgressUpdate;
import feature.SuccessListener;

/**
 * Forwards each progress update to the dialog; every update must be a ProgressUpdate, or the cast
 * throws.
 */
public final class ProgressListener implements SuccessListener {

    public final ChatRoomJoinDialog dialog;

    public ProgressListener(ChatRoomJoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(Object updateObject) {
        ChatRoomJoinDialog.onProgressUpdate(dialog, (ProgressUpdate) updateObject);
    }
}
