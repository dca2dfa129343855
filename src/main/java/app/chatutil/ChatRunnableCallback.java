package app.chatutil;

import android.app.Activity;

import app.callback.ProgressCallback;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ActionRunnable;

public final class ChatRunnableCallback implements ProgressCallback {
    public final ChatActivity chatA;

    public ChatRunnableCallback(ChatActivity chatActivity) {
        chatA = chatActivity;
    }

    @Override
    public final void onProgress() {
        final String[] items = ChatActivity.HISTORY_PROJECTION;

        final Activity activity = chatA;
        // Every progress call posts ActionRunnable selector 1 (the points dialog) to the UI thread.
        activity.runOnUiThread(new ActionRunnable(activity, 1));
    }
}
