/*
 * On progress, queues a ChatManager request for the stored key with a ChatTaskHandler in mode 1,
 * so a code-0 result posts ChatRunnable mode 1 to the activity's UI thread.
 */
package app.chatutil;

import app.callback.ProgressCallback;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatManager;

public final class ChatCallback implements ProgressCallback {
    public final ChatActivity activity;
    public final String key;

    public ChatCallback(ChatActivity chatActivity, String s) {
        activity = chatActivity;
        key = s;
    }

    @Override
    public final void onProgress() {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final ChatActivity activity = this.activity;
        ChatManager.getInstance().queueRequest(activity, new ChatTaskHandler(activity, 1), key);
    }
}
