/*
 * Turns the outcome of one Glide audio-file download into a task posted on the loader's
 * main-thread handler. A successful download posts a FileReadyTask with the downloaded file, and a
 * failed one posts a StateUpdateTask. Both tasks get the same request token, item id, texts and
 * long value.
 */
package com.renlevik.plugin.zenraria;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

final class AudioFileListener implements RequestListener<File> {
    final ZenraRiaFragment2.ZenraRiaLoader loader;
    /**
     * The request's token array; ZenraRiaLoader compares such arrays by identity to tell current
     * requests from stale ones.
     */
    final  int[] token;

    final  int id;
    final String[] names;
    /**
     * ZenraRiaLoader.onLoaded passes its request timestamp here.
     */
    final long duration;

    AudioFileListener(final int id, final long duration, final ZenraRiaFragment2.ZenraRiaLoader loader, final int[] token, final String[] names) {
        this.loader = loader;
        this.token = token;
        this.id = id;
        this.names = names;
        this.duration = duration;
    }

    @Override
    public final boolean onResourceReady(final File resource, final Object model, final Target<File> target, final DataSource dataSource, final boolean isFirstResource) {
        final File audioFile = (File) resource;
        loader.mainHandler.post(new FileReadyTask(this, token, audioFile, id, names, duration));
        // Returning false leaves Glide to go on with its normal delivery to the target.
        return false;
    }

    @Override
    public final boolean onLoadFailed(final GlideException e, final Object model, final Target<File> target, final boolean isFirstResource) {
        loader.mainHandler.post(new StateUpdateTask(this, token, id, names, duration));
        return false;
    }

}
