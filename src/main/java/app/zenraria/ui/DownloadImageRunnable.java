/*
 * Copies a picked image into a local file and, if the dialog is still showing, posts a
 * CropStartRunnable to the UI thread to crop it. PickImageResultCallback queues it on
 * ServerUrls.workerPool, and a failed copy ends with an error toast instead.
 */
package app.zenraria.ui;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.renlevik.plugin.zenraria.ZenraRiaProfileDialog;
import com.velbetro.sayhi.AccountSession;

import app.chatutil.ServerUrls;

import app.billing.AppUtils;

import live.alohanow.R;

import androidx.activity.result.ActivityResultLauncher;

import java.io.File;
import java.io.IOException;

public final class DownloadImageRunnable implements Runnable {
    public final ZenraRiaProfileDialog fragment;
    public final Uri uri;
    public final ActivityResultLauncher listener;

    public DownloadImageRunnable(Uri uri, ActivityResultLauncher launcher, ZenraRiaProfileDialog zenraRiaProfileDialog) {
        this.fragment = zenraRiaProfileDialog;
        this.uri = uri;
        this.listener = launcher;
    }

    @Override
    public final void run() {
        ZenraRiaProfileDialog fragment = this.fragment;
        String dir = ServerUrls.localDir;
        // The name is "avm" followed by the own user id.
        String fileName = "avm" + AccountSession.userId;
        // Every pick by the same user targets the same path in ServerUrls.localDir.
        File file = new File(dir, fileName);
        try {
            AppUtils.copyUriToFile(fragment.getContext(), this.uri, file);
            FragmentActivity activity = fragment.getActivity();
            // A paused or detached dialog skips the crop step silently, and the copied file stays
            // on disk.
            if (activity != null && fragment.isResumed()) {
                activity.runOnUiThread(new CropStartRunnable(fragment, this.listener, file, activity));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The activity is read again because the fragment can detach while the copy runs.
            FragmentActivity activity = fragment.getActivity();
            if (activity != null) {
                AppUtils.showShortToast(R.string.error_try_later, activity);
            }
        }
    }
}
