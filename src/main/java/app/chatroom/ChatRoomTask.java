package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

/**
 * kind 0 reports that the user with id text entered the room. Any other kind removes text from the
 * controller's admin list.
 */
public final class ChatRoomTask implements Runnable {
    public final String text;
    public final Object target;
    public final int kind;

    public ChatRoomTask(int kind, Object target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.onUserEntered((BaseChatRoomActivity)target, text);
                break;
            default:
                ChatRoomController.removeAdminFromList((ChatRoomController)target, text);
                break;
        }
    }
}
