/*
 * Update callback that acts only on result 0, and only while the activity is neither destroyed nor
 * finishing. It then posts ChatRoomController.promptSeatPoints, with the request code, activity,
 * owner and room name, to the UI thread. Other results are ignored.
 */
package app.chatroom;

import androidx.fragment.app.FragmentActivity;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

/** 操作成功后在 UI 线程调用 ChatRoomController.promptSeatPoints */
public final class RoomUiPostListener implements UpdateCallback {
    /** 持有的 ChatRoomController 引用 */
    public final ChatRoomController owner;
    /** 关联的 Activity（用于 runOnUiThread / isDestroyed 检查） */
    public final FragmentActivity activity;
    public final int requestCode;
    public final String roomName;

    public RoomUiPostListener(int requestCode, FragmentActivity activity, ChatRoomController owner, String name) {
        this.owner = owner;
        this.activity = activity;
        this.requestCode = requestCode;
        this.roomName = name;
    }

    @Override
    public final void onUpdate(int result, Object payload) {
        ChatRoomController owner = this.owner;
        if (result == 0) {
            FragmentActivity activity = this.activity;
            // Both flags are checked on the caller's thread before posting, so a prompt is never
            // queued for an activity already being torn down.
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                int code = this.requestCode;
                String name = this.roomName;
                activity.runOnUiThread(() -> ChatRoomController.promptSeatPoints(code, activity, owner, name));
            }
        }
    }
}
