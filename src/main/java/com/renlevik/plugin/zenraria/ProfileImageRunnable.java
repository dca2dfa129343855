package com.renlevik.plugin.zenraria;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.io.IOException;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

/**
 * Kind 1 (the only one): copies the cropped mate icon into the app folder and posts the file
 * path, which the profile dialog shows and saves as the mate's icon.
 */
public final class ProfileImageRunnable implements Runnable {
    public final ZenraRiaProfileDialog dialog;
    public final Uri uri;
    public final MutableLiveData liveData;
    public final int kind;

    public ProfileImageRunnable(ZenraRiaProfileDialog dialog, Uri uri, MutableLiveData liveData, int kind) {
        this.dialog = dialog;
        this.uri = uri;
        this.liveData = liveData;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = this.dialog.getContext();
        if (context == null) {
            return;
        }
        // A new name each time, so an image loader never shows an older icon from its cache.
        File file = new File(ServerUrls.localDir, "avm_" + System.currentTimeMillis());
        try {
            AppUtils.copyUriToFile(context, this.uri, file);
            this.liveData.postValue(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
