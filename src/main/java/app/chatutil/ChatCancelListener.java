package app.chatutil;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatActivity;


public final class ChatCancelListener implements DialogInterface.OnCancelListener {

    public final ChatActivity activity;

    public ChatCancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Cancelling the points dialog leaves the chat, as its cancel button does.
     */
    @Override
    public void onCancel(DialogInterface d) {
        activity.finish();
    }
}
