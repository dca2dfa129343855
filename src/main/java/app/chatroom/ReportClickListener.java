/*
 * Stores the chat-room activity, the room-list cache and the open dialog at construction. It
 * passes all three, unchanged, each time the attached view is clicked; the clicked view itself is
 * not used.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.request.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

/**
 * Forwards a report-button click to BaseChatRoomActivity.confirmUnfollow, with the cached room list
 * and the open dialog.
 */
public final class ReportClickListener implements View.OnClickListener {
    public final MyRoomListRequest.RoomListCache roomCache;
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public ReportClickListener(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache cache, AlertDialog dlg) {
        this.activity = activity;
        this.roomCache = cache;
        this.dialog = dlg;
    }

    @Override
    public void onClick(View u) {
        BaseChatRoomActivity.confirmUnfollow(activity, roomCache, dialog);
    }
}
