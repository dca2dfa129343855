/*
 * Passes the content URI of a finished media scan to an update callback with code 0, and does
 * nothing when there is no callback or the scan gave no URI.
 */
package app.billing;

import android.media.MediaScannerConnection;
import android.net.Uri;

import callback.UpdateCallback;

final class LoggingScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    final UpdateCallback callback;

    LoggingScanCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String s, Uri uri) {
        UpdateCallback callback;
        if (this.callback != null && uri != null) {
            String uriString = uri.toString();

            callback = this.callback;
            callback.onUpdate(0, uri);
        }
    }
}
