package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/** 对话框按钮点击监听器，转交 BaseChatRoomActivity.shareToOthers 处理 */
public final class RoomDialogClickListener implements View.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;
    /** 被操作的对话框 */
    public final AlertDialog dialog;

    public RoomDialogClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // The dialog is passed on so shareToOthers can act on it; this listener does not dismiss it
        // itself.
        BaseChatRoomActivity.shareToOthers(activity, dialog);
    }
}
