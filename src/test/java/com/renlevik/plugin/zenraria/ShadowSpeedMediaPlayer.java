package com.renlevik.plugin.zenraria;

import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's media player with playback parameters: Robolectric's player has none (the platform's
 * come from its native player), and the plug-in sets the speed before it starts a sound.
 */
@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
    /** The sounds started, in turn, and the speed each one started at. */
    static final java.util.List<Object> started = new java.util.ArrayList<>();
    static final java.util.List<Float> speeds = new java.util.ArrayList<>();

    private PlaybackParams params = new PlaybackParams();

    @Override
    public void doStart() {
        super.doStart();
        started.add(getDataSource());
        speeds.add(params.getSpeed());
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
    }
}
