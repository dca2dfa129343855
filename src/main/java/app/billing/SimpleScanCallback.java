/*
 * Hands the content URI from a completed media scan to the callback with code 0, skipping a null
 * callback or a scan that produced no URI.
 */
package app.billing;

import android.media.MediaScannerConnection;
import android.net.Uri;

import callback.UpdateCallback;

final class SimpleScanCallback implements MediaScannerConnection.OnScanCompletedListener {
    final UpdateCallback callback;

    SimpleScanCallback(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        UpdateCallback c = this.callback;
        if (c != null && uri != null) {
            c.onUpdate(0, uri);
        }
    }
}
