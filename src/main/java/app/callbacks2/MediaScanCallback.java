/*
 * Forwards the Uri from a finished media scan to the callback as update code 0. The scanned path
 * is not used.
 */
package app.callbacks2;

import android.media.MediaScannerConnection;
import android.net.Uri;

import callback.UpdateCallback;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {

    public final UpdateCallback callback;

    public MediaScanCallback(UpdateCallback callback) {
        this.callback = callback;
    }


    @Override
    public final void onScanCompleted(String s, Uri uri) {
        final UpdateCallback callback = this.callback;
        // A null callback, or a scan that gave no Uri, is dropped without any notice.
        if (callback != null && uri != null) {
            callback.onUpdate(0, uri);
        }
    }
}
