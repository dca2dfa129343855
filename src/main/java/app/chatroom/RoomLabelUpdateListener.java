/*
 * Update callback that forwards each result and id to ChatRoomController.onSeatReleased with the
 * owner, label and name captured at construction. The callback it passes is always null, because
 * the constructor sets it that way.
 */
package app.chatroom;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

/** 转交 ChatRoomController.onSeatReleased 的更新回调 */
public final class RoomLabelUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomController 引用 */
    public final ChatRoomController owner;
    public final String label;
    public final String name;
    /** 当前始终为 null */
    public final UpdateCallback callback;

    public RoomLabelUpdateListener(ChatRoomController owner, String label, String name) {
        this.owner = owner;
        this.label = label;
        this.name = name;
        this.callback = null;
    }

    @Override
    public final void onUpdate(int result, Object id) {
        ChatRoomController.onSeatReleased(owner, label, name, callback, result, id);
    }
}
