/*
 * Turns each progress signal into callback.onUpdate(0, null). Any exception the callback throws is
 * caught and logged, so it never reaches the caller of onProgress.
 */
package app.reward;

import app.callback.ProgressCallback;
import callback.UpdateCallback;

public final class UpdateNotifier implements ProgressCallback {
    public final UpdateCallback callback;

    public UpdateNotifier(final UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress() {
        try {
            callback.onUpdate(0, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
