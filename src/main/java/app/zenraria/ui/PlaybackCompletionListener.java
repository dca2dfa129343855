/*
 * Passes a MediaPlayer completion to ZenraRiaFragment.AudioPlayer.onCompletion with the player
 * object captured at construction; the finished MediaPlayer itself is not passed on.
 */
package app.zenraria.ui;

import android.media.MediaPlayer;

import com.renlevik.plugin.zenraria.ZenraRiaFragment;

public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final ZenraRiaFragment.AudioPlayer controller;

    public PlaybackCompletionListener(ZenraRiaFragment.AudioPlayer playbackController) {
        this.controller = playbackController;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        ZenraRiaFragment.AudioPlayer.onCompletion(this.controller);
    }
}
