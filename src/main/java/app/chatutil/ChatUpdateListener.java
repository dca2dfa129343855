/*
 * When an update arrives with code 0, posts a DelayedTask built with 1 for the chat activity to
 * its UI thread; other codes and the payload object are ignored.
 */
package app.chatutil;

import android.app.Activity;

import callback.UpdateCallback;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.DelayedTask;

public final class ChatUpdateListener implements UpdateCallback {

    public final ChatActivity chatA;

    public ChatUpdateListener(ChatActivity chatActivity) {
        chatA = chatActivity;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final Activity activity = chatA;
        if (code == 0) {
            activity.runOnUiThread(new DelayedTask(activity, 1));
        }
    }
}
