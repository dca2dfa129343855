package app.chatutil;

import android.app.Activity;

import app.callback.ProgressCallback;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatUiRunnable;

public final class ChatRunnableCallback implements ProgressCallback {
    public final ChatActivity chatA;

    public ChatRunnableCallback(ChatActivity chatActivity) {
        chatA = chatActivity;
    }

    @Override
    public final void onProgress() {
        final String[] items = ChatActivity.ITEMS;

        final Activity activity = chatA;
        // Every progress call posts ChatUiRunnable mode 1 to the UI thread.
        activity.runOnUiThread(new ChatUiRunnable(activity, 1));
    }
}
