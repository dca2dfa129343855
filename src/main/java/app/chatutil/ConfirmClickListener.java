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
     * When deleting, the dialog is handed to RingtonePickHandler (its ChatActivity result role)
     * and is not dismissed here. Otherwise the dialog is dismissed before finish(), so it is not left attached to a finishing
     * activity.
     */
    @Override
    public void onClick(View v) {
        if (deleteChat) {
            ChatManager.getInstance();
            String userId = activity.chatUser.userId;
            RingtonePickHandler callback = new RingtonePickHandler(activity, dialog);
            ChatManager.addFriend(activity, userId, null, true, false, callback);
        } else {
            // This is the buy-points button: the points store opens before the chat closes.
            ChatHelper.openBuyPoints(activity);
            dialog.dismiss();
            activity.finish();
        }
    }
}
