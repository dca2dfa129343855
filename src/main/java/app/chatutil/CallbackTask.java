/*
 * Adapts a ResultCallback to a ProgressCallback, so that each progress event reports result code 0
 * with a null message.
 */
package app.chatutil;

import app.callback.ProgressCallback;

public final class CallbackTask implements ProgressCallback {

    public final ResultCallback callback;

    public CallbackTask(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress() {
        final ResultCallback callback = this.callback;
        // Exceptions thrown by the callback are printed and swallowed, so they never reach the
        // caller of onProgress.
        try {
            callback.onResult(0, null);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
        }
    }
}
