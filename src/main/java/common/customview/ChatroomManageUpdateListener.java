/*
 * Passes each update result, together with the flag fixed at construction, to
 * ChatroomManageDialog.onPasswordSetResult for the held dialog.
 */
package common.customview;

import callback.UpdateCallback;

public final class ChatroomManageUpdateListener implements UpdateCallback {
    public final ChatroomManageDialog dialog;
    public final boolean flag;

    public ChatroomManageUpdateListener(ChatroomManageDialog dialog, boolean flag) {
        this.dialog = dialog;
        this.flag = flag;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        ChatroomManageDialog.onPasswordSetResult(this.dialog, this.flag, i, obj);
    }
}
