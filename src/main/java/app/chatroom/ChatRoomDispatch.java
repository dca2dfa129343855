/*
 * Wraps one of three int-result callbacks as a Runnable so it can be posted and run later. Kind 0
 * reports a seat change to the chat room, kind 1 enters the user's own room from the room list,
 * and any other kind passes the code to the report-abuse dialog.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BaseChatRoomListActivity;

import common.customview.RoomReportAbuseDialog;

public final class ChatRoomDispatch implements Runnable {
    public final int code;
    public final int kind;
    public final Object target;

    /**
     * The argument order is (value, kind, target), unlike ChatRoomRunnable's (target, value, kind,
     * payload).
     */
    public ChatRoomDispatch(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        code = value;
    }
    @Override
    public void run() {
        switch (kind) {
            case 0:
                BaseChatRoomActivity.notifySeatChanged((BaseChatRoomActivity)target, code);
                break;
            case 1:
                BaseChatRoomListActivity.enterMyRoom((BaseChatRoomListActivity)target, code);
                break;
            // Every kind other than 0 and 1 lands here, so target must then be a
            // RoomReportAbuseDialog.
            default:
                RoomReportAbuseDialog.handleSendResult((RoomReportAbuseDialog)target, code);
                break;
        }
    }
}
