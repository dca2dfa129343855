/*
 * Applies a finished audio file to the loader on the posting thread, but only if the request that
 * produced it is still current. It ends the request, stores a new item and publishes {loader
 * state, id, item state} through the loader's LiveData.
 */
package com.renlevik.plugin.zenraria;

import java.io.File;

public final class FileReadyTask implements Runnable {
    public final AudioFileListener controller;
    public final int[] token;
    public final File file;
    public final int id;
    public final String[] names;
    public final long duration;

    public FileReadyTask(
            AudioFileListener controller,
            int[] token,
            File file,
            int id,
            String[] names,
            long duration
    ) {
        this.controller = controller;
        this.token = token;
        this.file = file;
        this.id = id;
        this.names = names;
        this.duration = duration;
    }

    @Override
    public final void run() {
        var f = this.file;
        int mId = this.id;
        String[] names = this.names;
        long duration = this.duration;
        var controller = this.controller.loader;
        // This is an identity check on the int[] token, so a result from a request that has since
        // been replaced is dropped.
        if (controller.currentRequest == token) {
            controller.clearRequest();
            int state;
            // File.length() is 0 for a missing file as well as an empty one, so either gives state
            // 5; any non-empty file, say 4096 bytes, gives 6.
            if (f != null && f.length() > 0L) {
                state = 6;
            } else {
                state = 5;
            }

            controller.currentItem =
                    new ZenraRiaFragment2.ZenraRiaItem(
                            mId, state, names, f, duration
                    );
            controller.stateLiveData.postValue( new int[] {controller.state, mId, state} );
        }
    }
}
