package app.chatroom;

import com.dorraro.voice.ChatRoomController;
import com.dorraro.voice.RoomEffectPreviewActivity;

import callback.UpdateCallback;

/** 按类型转交 ChatRoomController 或在 UI 线程更新预览页的回调 */
public final class EffectPreviewUpdateListener implements UpdateCallback {
    /** 内部区分具体操作逻辑的类型标识 */
    public final int type;
    /** 执行 onUpdate 时操作的目标对象（ChatRoomController 或 RoomEffectPreviewActivity） */
    public final Object owner;

    public EffectPreviewUpdateListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int result, Object payload) {
        // owner must match type: 0 expects a ChatRoomController and runs on the caller's thread;
        // other values expect RoomEffectPreviewActivity and switch to its UI thread.
        switch (type) {
            case 0: ChatRoomController.onRoomSession((ChatRoomController) owner, result); break;
            default: {
                RoomEffectPreviewActivity activity = (RoomEffectPreviewActivity) owner;
                activity.runOnUiThread(new PreviewResultTask(activity, result));
                return;
            }
        }
    }
}
