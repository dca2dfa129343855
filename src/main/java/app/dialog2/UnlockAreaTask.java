package app.dialog2;

import android.app.Activity;

import app.chat.request.UnlockAreaRequest;

import callback.UpdateCallback;

/**
 * Runs the unlock-all-regions request off the UI thread; the result goes to the callback.
 */
final class UnlockAreaTask implements Runnable {

    final Activity activity;
    final UpdateCallback callback;

    UnlockAreaTask(Activity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void run() {
        UnlockAreaRequest.unlock(activity, callback);
    }
}
