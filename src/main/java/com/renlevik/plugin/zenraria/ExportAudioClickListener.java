/*
 * Exports the current item's audio file on click. The export runs as a MediaExportTask on the
 * worker pool, saves the file as "audio/mpeg" under the shared Music directory and reports through
 * a UiThreadUpdateListener. The item from liveData needs at least two texts, a non-empty second
 * text and an audio file that exists; otherwise the click is ignored. On Android versions before
 * Q, if write storage permission is missing, the click only launches the permission request and
 * exports nothing.
 */
package com.renlevik.plugin.zenraria;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import app.billing.MediaExportTask;
import app.zenraria.ui.UiThreadUpdateListener;

public final class ExportAudioClickListener
implements View.OnClickListener
{
    public final androidx.lifecycle.MutableLiveData liveData;
    public final ZenraRiaFragment2 fragment;
    public final ActivityResultLauncher permissionRequest;

    public ExportAudioClickListener(ZenraRiaFragment2 fragment, androidx.lifecycle.MutableLiveData liveData, ActivityResultLauncher permissionRequest){
        this.fragment = fragment;
        this.liveData = liveData;
        this.permissionRequest = permissionRequest;
    }

    @Override
    public final void onClick(View v) {
        final ZenraRiaFragment2.ZenraRiaItem chatItem = (ZenraRiaFragment2.ZenraRiaItem)this.liveData.getValue();
        if ((chatItem != null) && (chatItem.texts != null) && (chatItem.texts.length >= 2) && !TextUtils.isEmpty(chatItem.texts[1]) && (chatItem.audioFile != null) && chatItem.audioFile.exists()) {
            final FragmentActivity ctx = this.fragment.getActivity();
            if (ctx != null) {
                // The file name comes from the item id and is computed before the permission
                // check, so it is computed even on clicks that only request permission.
                String displayName = ZenraRiaHelper.getShareFileName(ctx, chatItem.itemId);
                // From Android Q on, this permission check is skipped and the export goes straight
                // to the task.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && androidx.core.content.ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    permissionRequest.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    return;
                }
                UiThreadUpdateListener callback = new UiThreadUpdateListener(fragment, ctx);
                if (chatItem.audioFile.exists()) {
                    app.chatutil.ServerUrls.workerPool.execute(new MediaExportTask(displayName, "audio/mpeg", Environment.DIRECTORY_MUSIC, ctx, chatItem.audioFile, callback));
                }
            }
        }
    }
}
