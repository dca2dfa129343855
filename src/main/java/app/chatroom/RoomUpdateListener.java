package app.chatroom;

import com.dorraro.voice.ChatRoomManager;

import callback.UpdateCallback;

/** 转交 ChatRoomManager.autoTakeSeat 的更新回调 */
public final class RoomUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomManager 引用 */
    public final ChatRoomManager owner;
    /** 座位索引 */
    public final int slot;

    public RoomUpdateListener(ChatRoomManager owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void onUpdate(int status, Object result) {
        // Only the stored slot and status are forwarded; result is not passed on.
        ChatRoomManager.autoTakeSeat(owner, slot, status);
    }
}
