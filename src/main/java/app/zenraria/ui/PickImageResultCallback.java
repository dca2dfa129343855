/*
 * Receives the picked image Uri and queues a DownloadImageRunnable on ServerUrls.workerPool, which
 * copies the image and then starts cropping through the launcher held here. A null Uri is ignored.
 */
package app.zenraria.ui;

import android.net.Uri;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;

import app.chatutil.ServerUrls;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

public final class PickImageResultCallback implements ActivityResultCallback {
    public final ZenraRiaProfileDialog fragment;
    public final ActivityResultLauncher listener;

    public PickImageResultCallback(ZenraRiaProfileDialog zenraRiaProfileDialog, ActivityResultLauncher launcher) {
        this.fragment = zenraRiaProfileDialog;
        this.listener = launcher;
    }

    @Override
    public final void onActivityResult(Object value) {
        Uri uri = (Uri) value;
        ZenraRiaProfileDialog fragment = this.fragment;
        if (uri != null) {
            ServerUrls.workerPool.execute(new DownloadImageRunnable(uri, this.listener, fragment));
        }
    }
}
