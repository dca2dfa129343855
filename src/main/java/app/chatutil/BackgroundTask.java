package app.chatutil;

import android.content.Context;

import com.velbetro.sayhi.AccountSession;

import app.callback.ProgressCallback;

/**
 * When progress completes, queues app.callbacks.BackgroundTask action 1 (registration) for key
 * on the shared executor.
 */
public final class BackgroundTask implements ProgressCallback {
    public final String key;
    public final Context c;

    public BackgroundTask(final String key, final Context c) {
        this.key = key;
        this.c = c;
    }

    @Override
    public final void onProgress() {
        app.callbacks.BackgroundTask task = new app.callbacks.BackgroundTask(1, c, key);
        AccountSession.executor.execute(task);
    }

}
