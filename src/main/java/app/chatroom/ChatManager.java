package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.request.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

/** 菜单点击处理，转交 BaseChatRoomActivity.toggleFollowAndDismiss */
public final class ChatManager implements View.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;
    /** 是否执行关注操作 */
    public final boolean flag;
    /** 被操作的房间缓存条目 */
    public final MyRoomListRequest.RoomListCache callback;
    /** 菜单弹窗对话框引用 */
    public final AlertDialog dialog;

    public ChatManager(BaseChatRoomActivity activity, boolean flag, MyRoomListRequest.RoomListCache callback,
                       AlertDialog dialog) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // flag, the entry and the dialog all go to toggleFollowAndDismiss; the click itself does nothing
        // else.
        BaseChatRoomActivity.toggleFollowAndDismiss(activity, flag, callback, dialog);
    }
}
