package com.renlevik.plugin.zenraria;

import java.io.File;

import load.LoadException;
import request.ImageTarget;

/**
 * Load target for one item. Both outcomes are posted to the loader's mainHandler, so the loader
 * fields change only on that handler's thread.
 */
final class FileLoadCallback implements ImageTarget<File> {
    final ZenraRiaFragment2.ZenraRiaLoader controller;
    final int id;
    final String text;
    final String subtitle;
    final String title;
    final long duration;
    final boolean flag;

    FileLoadCallback(
            ZenraRiaFragment2.ZenraRiaLoader controller,
            int id,
            String text,
            String subtitle,
            String title,
            long duration,
            boolean flag
    ) {
        this.controller = controller;
        this.id = id;
        this.text = text;
        this.subtitle = subtitle;
        this.title = title;
        this.duration = duration;
        this.flag = flag;
    }

    @Override
    public final void onFailure(LoadException exception) {
        var handler = this.controller.mainHandler;
        handler.post(
                new ResultReadyTask(
                        this, this.id, this.text, this.subtitle, this.title,
                        this.duration, this.flag
                )
        );
    }

    @Override
    public final boolean onSuccess(File resource) {
        var f = (File) resource;
        var handler = this.controller.mainHandler;
        // Any file is passed on; a zero-length file becomes state 5 in FileSavedTask.
        handler.post(
                new FileSavedTask(
                        this, f, this.id, this.text, this.subtitle, this.title,
                        this.duration, this.flag
                )
        );
        return false;
    }
}
