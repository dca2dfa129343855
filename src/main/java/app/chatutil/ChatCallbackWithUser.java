/*
 * On progress, queues a ChatManager request for the stored key with a ChatResultHandler, which
 * posts ChatRunnable mode 1 to the activity's UI thread only when the result code is 0.
 */
package app.chatutil;

import app.callback.ProgressCallback;

import com.velbetro.sayhi.ChatActivity;

public final class ChatCallbackWithUser implements ProgressCallback {

    public final ChatActivity activity;
    public final String key;

    public ChatCallbackWithUser(ChatActivity chatActivity, String s) {
        activity = chatActivity;
        key = s;
    }

    @Override
    public final void onProgress() {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final ChatActivity activity = this.activity;
        com.velbetro.sayhi.ChatManager.getInstance().queueRequest(activity, new ChatResultHandler(activity), key);
    }
}
