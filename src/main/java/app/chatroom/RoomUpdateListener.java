/*
 * Update callback that passes each status code to ChatRoomController.autoTakeSeat for the owner
 * and seat slot captured at construction; the result object is ignored.
 */
package app.chatroom;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

/** 转交 ChatRoomController.autoTakeSeat 的更新回调 */
public final class RoomUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomController 引用 */
    public final ChatRoomController owner;
    /** 座位索引 */
    public final int slot;

    public RoomUpdateListener(ChatRoomController owner, int slot) {
        this.owner = owner;
        this.slot = slot;
    }

    @Override
    public final void onUpdate(int status, Object result) {
        ChatRoomController.autoTakeSeat(owner, slot, status);
    }
}
