/*
 * Runs every update on the chat room activity's UI thread by wrapping the result and payload, with
 * a fixed 0, in a ChatRoomRunnable posted through runOnUiThread.
 */
package app.chatroom;

import android.app.Activity;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.UpdateCallback;

/** 切回 UI 线程处理结果的更新回调 */
public final class ActivityUiUpdateListener implements UpdateCallback {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;

    public ActivityUiUpdateListener(BaseChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int result, Object payload) {
        Activity activity = this.activity;
        activity.runOnUiThread(new ChatRoomRunnable(activity, result, 0, payload));
    }
}
