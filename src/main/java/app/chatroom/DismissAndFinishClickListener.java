/*
 * On click, finishes the chat-room activity and then dismisses the dialog the click came from;
 * both references are set at construction.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

public final class DismissAndFinishClickListener implements View.OnClickListener{
    public final BaseChatRoomActivity activity;
    public final AlertDialog dialog;

    public DismissAndFinishClickListener(BaseChatRoomActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
        dialog.dismiss();
    }
}
