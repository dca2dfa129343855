/*
 * Dialog button listener that finishes the held activity on any click, whatever the button or
 * dialog; it does not dismiss the dialog itself.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** 对话框按钮点击后关闭页面的监听器 */
public final class RoomExitDialogListener implements DialogInterface.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public RoomExitDialogListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int id) {
        activity.finish();
    }
}
