/*
 * Runs one of two background jobs, chosen by the mode that each constructor fixes. Mode 0 sends a
 * RemoveFollowRequest and reports its code to a callback with no payload. Mode 1 hands a report
 * dialog, a controller and a room id to RoomReportAbuseDialog.handleSendReport, and run casts the
 * untyped first and second fields back, so their types must match the constructor that set mode.
 */
package app.request;

import com.dorraro.voice.ChatRoomController;

import common.customview.RoomReportAbuseDialog;

import callback.UpdateCallback;

public final class DialogTaskRunnable implements Runnable {

    public final int mode;
    public final Object first;
    public final Object second;
    public final String key;

    public DialogTaskRunnable(String key, String roomId, UpdateCallback callback) {
        mode = 0;
        this.key = key;
        // The roomId argument is sent as RemoveFollowRequest's followed-user id, and key is sent
        // as the user key.
        this.first = roomId;
        this.second = callback;
    }

    public DialogTaskRunnable(RoomReportAbuseDialog dialog, ChatRoomController ctx, String roomId) {
        mode = 1;
        this.first = dialog;
        this.second = ctx;
        this.key = roomId;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                try {
                    final int error = new RemoveFollowRequest(key, (String) first).getJSONResult();
                    ((UpdateCallback) second).onUpdate(error, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                RoomReportAbuseDialog.handleSendReport((RoomReportAbuseDialog) first, (ChatRoomController) second, key);

        }
    }
}
