/*
 * Carries a chat-room activity and an alert dialog, both fixed at construction, so a view inside
 * that dialog can start the room exit with a click. The listener keeps no other state.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/**
 * Delegates the click to BaseChatRoomActivity.exitRoom and passes the dialog along.
 */
public final class AlertClickListener implements View.OnClickListener {
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public AlertClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BaseChatRoomActivity.exitRoom(activity, dialog);
    }
}
