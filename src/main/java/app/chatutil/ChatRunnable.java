/*
 * Wraps a call to one of two static ChatActivity handlers for a UserProfile, chosen by mode, so
 * that it can run on whatever thread runs this Runnable.
 */
package app.chatutil;

import com.velbetro.sayhi.ChatActivity;

import app.effect.UserProfile;

public final class ChatRunnable implements Runnable {
    public final UserProfile message;
    public final ChatActivity activity;
    public final int mode;

    public ChatRunnable(int mode, UserProfile message, ChatActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        // Mode 0 calls onUserLoaded. Every other value, negatives included, goes to onUserFetched.
        switch (mode) {
            case 0: {
                ChatActivity.onUserLoaded(activity, message);
                break;
            }
            default: {
                ChatActivity.onUserFetched(activity, message);
            }
        }
    }
}
