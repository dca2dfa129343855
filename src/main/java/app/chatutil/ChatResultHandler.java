package app.chatutil;

import com.velbetro.sayhi.ChatActivity;

import app.effect.UserProfile;
import callback.ProfileCallback;

public final class ChatResultHandler implements ProfileCallback {

    public final ChatActivity activity;

    public ChatResultHandler(ChatActivity chatActivity) {
        activity = chatActivity;
    }


    @Override
    public final void onResult(int code, UserProfile userProfile) {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        // Only code 0 posts ChatRunnable (mode 1) to the UI thread. Other codes are ignored.
        if (code == 0) {
            activity.runOnUiThread(new ChatRunnable(1, userProfile, activity));
        }
    }
}
