package app.chatutil;

import androidx.fragment.app.FragmentActivity;

import app.callback.ProgressCallback;
import chatroom.join.ChatRoomJoinDialog;

public final class ActivityActionTask implements ProgressCallback {

    public final FragmentActivity activity;
    public final String key;

    public ActivityActionTask(FragmentActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onProgress() {
        // Any exception from launching the join dialog is printed and swallowed, so onProgress
        // never throws to its caller.
        try {
            ChatRoomJoinDialog.launch(activity, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
