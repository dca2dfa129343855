/*
 * Dialog confirm listener that calls BaseChatRoomActivity.retryJoin on the held activity for any
 * button click, ignoring the dialog and the button id.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** 对话框确认按钮监听器，转交 BaseChatRoomActivity.retryJoin */
public final class RoomOkDialogListener implements DialogInterface.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public RoomOkDialogListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        BaseChatRoomActivity.retryJoin(activity);
    }
}
