/*
 * Builds the loader's current item after a Glide file load fails; it runs on the loader's
 * mainHandler from FileLoadCallback.onLoadFailed. The item gets state 5 and no file, carries the
 * favourite flag and is marked ready. The task then publishes {loader state, id, 5}.
 */
package com.renlevik.plugin.zenraria;

public final class ResultReadyTask implements Runnable {
    public final FileLoadCallback callback;
    public final int id;
    public final String text;
    public final String title;
    public final String subtitle;
    public final long duration;
    public final boolean flag;

    public ResultReadyTask(
            FileLoadCallback callback,
            int id,
            String text,
            String title,
            String subtitle,
            long duration,
            boolean flag
    ) {
        this.callback = callback;
        this.id = id;
        this.text = text;
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int mId = this.id;
        long duration = this.duration;
        var controller = this.callback.controller;
        // Runs only while the loader has no pending request, the same check FileSavedTask makes.
        if (controller.currentRequest == null) {
            controller.clearRequest();
            controller.currentItem =
                    new ZenraRiaFragment2.ZenraRiaItem(
                            mId,
                            5,
                            new String[]{this.text, this.title, this.subtitle},
                            null,
                            duration
                    );
            controller.currentItem.favourite = this.flag;
            controller.currentItem.ready = true;
            controller.stateLiveData.postValue( new int[] {controller.state, mId, 5} );
        }
    }
}
