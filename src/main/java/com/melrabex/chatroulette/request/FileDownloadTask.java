package com.melrabex.chatroulette.request;

import android.app.Activity;

import com.velbetro.sayhi.ChatHelper;

import java.io.File;

import callback.UpdateCallback;

/**
 * Downloads url into target (VoiceShowActivity: the voice show), then, on the UI thread, closes
 * the please-wait progress the caller opened and hands the callback 0 with the file, or 159
 * when the download failed.
 */
public final class FileDownloadTask implements Runnable {
    private final Activity activity;
    private final File target;
    private final String url;
    private final UpdateCallback callback;

    public FileDownloadTask(Activity activity, File target, String url, UpdateCallback callback) {
        this.activity = activity;
        this.target = target;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        int code;
        try {
            RemoteFileFetcher.downloadToFile(target.getParent(), target.getName(), url);
            code = target.exists() ? 0 : 159;
        } catch (Exception e) {
            e.printStackTrace();
            code = 159;
        }
        final int result = code;
        activity.runOnUiThread(() -> {
            ChatHelper.dismissProgress();
            callback.onUpdate(result, result == 0 ? target : null);
        });
    }
}
