package app.chatutil;

import android.content.Context;

import com.velbetro.sayhi.AccountSession;

import app.callback.ProgressCallback;
import tasks.RequestTask;

/**
 * When progress completes, queues RequestTask type 1 for key on the shared executor.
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
        RequestTask task = new RequestTask(1, c, key);
        AccountSession.executor.execute(task);
    }

}
