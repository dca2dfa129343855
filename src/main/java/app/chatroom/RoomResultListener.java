package app.chatroom;

import androidx.activity.result.ActivityResult;

import com.dorraro.voice.BaseChatRoomActivity;

/** Activity 结果回调，收到结果后调用 takeMicAfterPermission */
public final class RoomResultListener implements e.a_2 {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public RoomResultListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(Object resultObj) {
        // takeMicAfterPermission runs whatever the result code is; the result content is not read.
        ActivityResult result = (ActivityResult) resultObj;
        BaseChatRoomActivity.takeMicAfterPermission(activity);
    }
}
