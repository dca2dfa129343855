package app.effect;

import android.app.Activity;

import app.social.ui.ChatAdapter;

import com.velbetro.sayhi.ChatHelper;

/**
 * Run on the UI thread after {@link PromptCard#verifyLink} got HTTP 200:
 * marks the message and refreshes the adapter.
 */
final class DismissTask implements Runnable {

    final Activity activity;
    final String key;
    final ChatAdapter adapter;

    DismissTask(Activity activity, String key, ChatAdapter adapter) {
        this.activity = activity;
        this.key = key;
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        // The key is hashed here, so markReceived receives key.hashCode() and not the raw message
        // id.
        ChatHelper.markReceived(activity.getContentResolver(), key.hashCode());
        // Must run on the UI thread.
        adapter.notifyDataSetChanged();
    }
}
