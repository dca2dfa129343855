/*
 * Dialog button listener for exit prompts: type 0 calls BaseChatRoomActivity.leaveAndFinish, while
 * any other type only calls finish on the activity and skips the leave step.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** 根据类型区分“离开房间”与“关闭页面”的对话框按钮监听器 */
public final class RoomDialogFinishListener implements DialogInterface.OnClickListener {
    /** 类型；0=leaveRoom，其他=关闭页面 */
    public final int type;
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public RoomDialogFinishListener(BaseChatRoomActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            // The dialog and the button index are ignored; only type picks the path.
            case 0: BaseChatRoomActivity.leaveAndFinish(activity); return;
            default: {
                activity.finish();
                return;
            }
        }
    }
}
