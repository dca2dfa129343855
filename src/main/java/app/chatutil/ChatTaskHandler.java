/*
 * Receives a profile lookup result and, on success, hands the profile to ChatRunnable on the
 * activity's UI thread, so the runnable runs on the main thread whatever thread delivers the
 * result. onResult picks one of two private paths from the mode set at construction. The mode is
 * final, so one instance always takes the same path.
 */
package app.chatutil;

import com.velbetro.sayhi.ChatActivity;

import app.effect.UserProfile;
import callback.ProfileCallback;

/**
 * mode 0 posts ChatRunnable mode 0. Any other mode posts ChatRunnable mode 1.
 * Both ignore non-zero codes.
 */
public final class ChatTaskHandler implements ProfileCallback {

    public final int mode;
    public final ChatActivity activity;

    public ChatTaskHandler(ChatActivity chatActivity, int mode) {
        this.mode = mode;
        activity = chatActivity;
    }

    @Override
    public final void onResult(int code, UserProfile userProfile) {
        // Mode 1, as ChatCallback passes it, falls into default, and so would 2 or -1.
        switch (mode) {
            case 0:
                runTask0(code, userProfile, activity);
                break;
            default:
                runTask1(code, userProfile, activity);
                break;
        }
    }

    private void runTask0(int code, UserProfile userProfile, ChatActivity chatActivity) {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final ChatActivity activity = chatActivity;
        if (code == 0) {
            activity.runOnUiThread(new ChatRunnable(0, userProfile, activity));
        }
    }

    private void runTask1(int code, UserProfile userProfile, ChatActivity chatActivity) {
        final String[] items = ChatActivity.HISTORY_PROJECTION;



        final ChatActivity activity = chatActivity;
        if (code == 0) {
            activity.runOnUiThread(new ChatRunnable(1, userProfile, activity));
        }
    }
}
