/*
 * Acts on a produced GIF file according to an action code: action 1 saves it, action 2 shares it,
 * and other codes do nothing. Below API level 29, saving first checks the write-external-storage
 * permission and, if it is missing, launches the stored permission requester instead of saving.
 * The save itself runs as a GifSaveTask on AccountSession.executor and reports through the
 * FragmentUpdateCallback. Sharing builds a send intent for the file's share URI and then dismisses
 * the dialog.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.billing.AppUtils;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.viewhelper.AnimListActivity;

import java.io.File;

import live.alohanow.R;
import androidx.activity.result.ActivityResultLauncher;

public final class GifFileObserver
        implements
        Observer<File> {
    public final AnimListActivity.GifEncodeDialog animListFragment;
    public final int action;
    public final UpdateCallback callback;
    public final ActivityResultLauncher permissionRequester;

    public GifFileObserver(AnimListActivity.GifEncodeDialog animListFragment,
                           int action,
                           FragmentUpdateCallback callback,
                           ActivityResultLauncher permissionRequester) {
        this.animListFragment = animListFragment;
        this.action = action;
        this.callback = callback;
        this.permissionRequester = permissionRequester;
    }

    @Override
    public void onChanged(File file) {
        if (action == 1) {
            // Before Android 10, saving to shared storage needs the write permission
            if (Build.VERSION.SDK_INT < 29 && ContextCompat.checkSelfPermission(animListFragment.getContext(),
                    "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                // Nothing is saved on this path, and this observer does not retry after the
                // request.
                permissionRequester.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            } else {
                FragmentActivity activity = animListFragment.getActivity();
                String name = file.getName();
                // The save is handed to AccountSession.executor and reports back through the stored
                // callback.
                AccountSession.executor.execute(new GifSaveTask(activity, callback, file, name));
            }
        } else if (action == 2) {
            // Only the file name is passed, so the URI is resolved from the name alone, and a null
            // URI skips the chooser.
            Uri uri = AppUtils.getShareFileUri(animListFragment.getContext(), file.getName());
            if (uri != null) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("image/gif");
                intent.putExtra("android.intent.extra.STREAM", uri);
                animListFragment.startActivity(Intent.createChooser(intent, animListFragment.getString(R.string.share)));
            }
            // The dialog is dismissed whether or not a URI was found.
            animListFragment.dismiss();
        }
    }
}
