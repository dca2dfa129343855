/*
 * Runs AppUtils.copyFile on whatever thread executes the task and calls the callback on that same
 * thread, so the receiver has to move to the UI thread itself if it needs to.
 */
package com.velbetro.sayhi.viewhelper;

import java.io.File;
import java.io.IOException;

import app.billing.AppUtils;
import callback.UpdateCallback;

/**
 * Copies source to target off the main thread, then reports 0 (with the target) or -1.
 */
public final class FileCopyTask implements Runnable {
    public final File source;
    public final File target;
    public final UpdateCallback callback;

    public FileCopyTask(File source, File target, UpdateCallback callback) {
        this.source = source;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            AppUtils.copyFile(source, target);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onUpdate(-1, null);
            return;
        }
        callback.onUpdate(0, target);
    }
}
