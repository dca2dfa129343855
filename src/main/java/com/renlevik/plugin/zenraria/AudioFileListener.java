package com.renlevik.plugin.zenraria;

import java.io.File;

/**
 * Download callback for reply audio. Both outcomes are posted to the loader's main handler
 * together with the request token. duration receives the timestamp passed by onLoaded.
 */
final class AudioFileListener implements v3.g_2<File> {
    final ZenraRiaFragment2.ZenraRiaLoader loader;
    final  int[] token;

    final  int id;
    final String[] names;
    final long duration;

    AudioFileListener(final int id, final long duration, final ZenraRiaFragment2.ZenraRiaLoader loader, final int[] token, final String[] names) {
        this.loader = loader;
        this.token = token;
        this.id = id;
        this.names = names;
        this.duration = duration;
    }

    @Override
    public final boolean b(final Object resource) {
        final File audioFile = (File) resource;
        loader.mainHandler.post(new FileReadyTask(this, token, audioFile, id, names, duration));
        // Returning false lets Glide go on with its normal handling of the result.
        return false;
    }

    @Override
    public final void a(final f3.s_2 e) {
        loader.mainHandler.post(new FileLoadFailedTask(this, token, id, names, duration));
    }

}
