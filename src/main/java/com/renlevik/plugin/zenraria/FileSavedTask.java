/*
 * Builds the loader's current item from a file Glide delivered; it runs on the loader's
 * mainHandler after FileLoadCallback.onResourceReady. It packs the three strings into one array,
 * sets the favourite flag, marks the item ready and publishes {loader state, id, item state}.
 */
package com.renlevik.plugin.zenraria;

import java.io.File;

public final class FileSavedTask implements Runnable {
    public final FileLoadCallback callback;
    public final File file;
    public final int id;
    public final String text;
    public final String subtitle;
    public final String title;
    public final long duration;
    public final boolean flag;

    public FileSavedTask(FileLoadCallback callback,
                         File file,
                         int id,
                         String text,
                         String subtitle,
                         String title,
                         long duration,
                         boolean flag) {
        this.callback = callback;
        this.file = file;
        this.id = id;
        this.text = text;
        this.subtitle = subtitle;
        this.title = title;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final void run() {
        var f = this.file;
        int mId = this.id;
        long duration = this.duration;
        var controller = this.callback.controller;
        // Unlike the token match in FileReadyTask, this runs only while the loader has no pending
        // request; otherwise the file is not applied.
        if (controller.currentRequest == null) {
            controller.clearRequest();
            int state;
            // A missing or 0-byte file gives state 5, and any non-empty file gives 6.
            if (f != null && f.length() > 0L) {
                state = 6;
            } else {
                state = 5;
            }

            controller.currentItem =
                    new ZenraRiaFragment2.ZenraRiaItem(
                            mId,
                            state,
                            new String[]{this.text, this.subtitle, this.title},
                            f,
                            duration
                    );
            controller.currentItem.favourite = this.flag;
            controller.currentItem.ready = true;
            controller.stateLiveData.postValue( new int[] {controller.state, mId, state} );
        }
    }
}
