package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import model.RoomInfo2;

/**
 * kind 0 highlights the seat of the speaking user (String payload). Any other kind syncs admins from
 * a RoomInfo2.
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
                BaseChatRoomActivity.refreshSeatHighlighted((BaseChatRoomActivity) target, (String) payload);
                break;
            default:
                ChatRoomController.syncAdmins((ChatRoomController) target, (RoomInfo2) payload);
                break;
        }
    }
}
