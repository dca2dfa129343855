package app.chatroom;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.dorraro.voice.BaseChatRoomActivity;

/** Activity 结果回调，收到结果后调用 retakeSeatIfPermitted */
public final class RoomResultListener implements ActivityResultCallback<ActivityResult> {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public RoomResultListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(ActivityResult resultObj) {
        // retakeSeatIfPermitted runs whatever the result code is; the result content is not read.
        ActivityResult result = resultObj;
        BaseChatRoomActivity.retakeSeatIfPermitted(activity);
    }
}
