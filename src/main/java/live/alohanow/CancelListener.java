/*
 * When a dialog is cancelled, this listener flags the chat room controller's report submitter that
 * deletion was requested.
 */
package live.alohanow;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
    final ChatRoomController panel;
    CancelListener(ChatRoomController a) { panel = a;}

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ChatRoomController.getReportSubmitter(panel).markDeleteRequested();
    }
}
