/*
 * Glide listener for an audio file download that carries the item's id, texts, duration and flag
 * through to the result tasks. Neither callback touches loader state directly. Each posts a task
 * to the loader's mainHandler: ResultReadyTask on failure and FileSavedTask with the file on
 * success, so the item is built on that handler's thread.
 */
package com.renlevik.plugin.zenraria;

import java.io.File;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class FileLoadCallback implements RequestListener<File> {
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
    public final boolean onLoadFailed(GlideException exception, Object model, Target<File> target, boolean isFirstResource) {
        var handler = this.controller.mainHandler;
        // A failure still produces an item, which ResultReadyTask builds with no file and state 5.
        handler.post(
                new ResultReadyTask(
                        this, this.id, this.text, this.subtitle, this.title,
                        this.duration, this.flag
                )
        );
        // Returning false, here and below, lets Glide go on to notify the target as usual.
        return false;
    }

    @Override
    public final boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        var f = (File) resource;
        var handler = this.controller.mainHandler;
        handler.post(
                new FileSavedTask(
                        this, f, this.id, this.text, this.subtitle, this.title,
                        this.duration, this.flag
                )
        );
        return false;
    }
}
