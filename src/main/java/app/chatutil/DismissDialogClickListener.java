/*
 * On a view click, sends a request for the activity's current chat user through ChatHelper with
 * the flag true. The dialog is dismissed only after that call returns.
 */
package app.chatutil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;

public final class DismissDialogClickListener implements View.OnClickListener{
    public final ChatActivity activity;
    public final AlertDialog dialog;

    public DismissDialogClickListener(ChatActivity chatActivity, AlertDialog show) {
        this.activity = chatActivity;
        this.dialog = show;
    }

    @Override
    public final void onClick(View view) {
        ChatHelper.sendRequest(activity, activity.chatUser, true);
        dialog.dismiss();
    }
}
