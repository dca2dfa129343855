package app.chatroom;

import com.dorraro.voice.ChatRoomManager;

import callback.UpdateCallback;

/** 转交 ChatRoomManager.onSeatReleased 的更新回调 */
public final class RoomLabelUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomManager 引用 */
    public final ChatRoomManager owner;
    public final String label;
    public final String name;
    /** 当前始终为 null */
    public final UpdateCallback callback;

    public RoomLabelUpdateListener(ChatRoomManager owner, String label, String name) {
        this.owner = owner;
        this.label = label;
        this.name = name;
        this.callback = null;
    }

    @Override
    public final void onUpdate(int result, Object id) {
        // The id argument is passed through after the stored label and name.
        ChatRoomManager.onSeatReleased(owner, label, name, callback, result, id);
    }
}
