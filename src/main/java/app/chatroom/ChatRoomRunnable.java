/*
 * Defers one of three result handlers as a Runnable, each given the stored target, int code and
 * payload. Kind 0 sends an update result to the chat room, and kind 1 passes a MutableLiveData to
 * the daily dialog's video-reward claim. Any other kind sends a String to the room edit dialog.
 */
package app.chatroom;

import androidx.lifecycle.MutableLiveData;
import com.dorraro.voice.BaseChatRoomActivity;

import common.customview.ChatRoomDailyDialog;
import common.customview.ChatRoomEditDialog;

public final class ChatRoomRunnable implements  Runnable{
    public final Object target;
    public final int code;
    public final Object payload;
    public final int kind;

    /**
     * Callers must pair kind with matching target and payload types; a mismatch only fails, with
     * ClassCastException, when run executes.
     */
    public ChatRoomRunnable(Object target, int value, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        code = value;
        this.payload = payload;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.onUpdateResult((BaseChatRoomActivity) target, code, payload);
                break;
            case 1:
                ChatRoomDailyDialog.claimVideoReward((ChatRoomDailyDialog) target, code, (MutableLiveData) payload);
                break;
            default:
                ChatRoomEditDialog.onRoomInfoResult((ChatRoomEditDialog) target, code, (String) payload);
                break;
        }
    }

}
