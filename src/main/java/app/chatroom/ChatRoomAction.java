package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import app.room.RoomInfo2;

/**
 * kind 0 shows a room notice from a String payload. Any other kind syncs admins from a RoomInfo2.
 */
public final class ChatRoomAction implements Runnable{
    public final int kind;
    public final Object target;
    public final Object payload;

    public ChatRoomAction(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.onRoomNotice((BaseChatRoomActivity) target, (String) payload);
                break;
            default:
                ChatRoomController.syncAdmins((ChatRoomController) target, (RoomInfo2) payload);
                break;
        }
    }
}
