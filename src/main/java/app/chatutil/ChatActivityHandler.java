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
        final String[] items = ChatActivity.ITEMS;

        final Activity activity = chatActivity;
        if (code == 0) {
            // Only code 0 posts androidx.profileinstaller.h, built with 3, the activity and the
            // profile, to the UI thread. Other codes do nothing.
            activity.runOnUiThread(new androidx.profileinstaller.h(3, activity, userProfile));
        }
    }
}
