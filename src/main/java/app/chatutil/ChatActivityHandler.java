package app.chatutil;

import android.app.Activity;

import com.velbetro.sayhi.ChatActivity;

import app.effect.UserProfile;
import callback.ProfileCallback;

public final class ChatActivityHandler implements ProfileCallback {

    public final ChatActivity chatActivity;

    public ChatActivityHandler(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    @Override
    public final void onResult(int code, UserProfile userProfile) {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final Activity activity = chatActivity;
        if (code == 0) {
            // Only code 0 posts ChatRunnable, built with 0, the profile and the activity, to the
            // UI thread. Other codes do nothing.
            activity.runOnUiThread(new ChatRunnable(0, userProfile, chatActivity));
        }
    }
}
