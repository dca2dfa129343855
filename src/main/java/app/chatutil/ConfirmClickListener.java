package app.chatutil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

public final class ConfirmClickListener implements View.OnClickListener {

    public final boolean deleteChat;
    public final AlertDialog dialog;
    public final ChatActivity activity;

    public ConfirmClickListener(ChatActivity activity, boolean deleteChat, AlertDialog dialog) {
        this.activity = activity;
        this.deleteChat = deleteChat;
        this.dialog = dialog;
    }

    /**
     * When deleting, the dialog is handed to ChatDialogCallback and is not dismissed here.
     * Otherwise the dialog is dismissed before finish(), so it is not left attached to a finishing
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (deleteChat) {
            ChatManager.getInstance();
            String userId = activity.chatUser.userId;
            ChatDialogCallback callback = new ChatDialogCallback(activity, dialog);
            ChatManager.removeContact(activity, userId, null, true, false, callback);
        } else {
            ChatHelper.leaveChat(activity);
            dialog.dismiss();
            activity.finish();
        }
    }
}
