package app.chatutil;

import android.content.DialogInterface;

import com.velbetro.sayhi.ChatActivity;

import app.util.ActivityHelper;

public final class ChatCancelListener implements DialogInterface.OnCancelListener {

    public final ChatActivity activity;

    public ChatCancelListener(ChatActivity activity) {
        this.activity = activity;
    }

    /**
     * Any cancel of the dialog passes false to ActivityHelper.setActive for this activity.
     */
    @Override
    public void onCancel(DialogInterface d) {
        ActivityHelper.setActive(activity, false);
    }
}
