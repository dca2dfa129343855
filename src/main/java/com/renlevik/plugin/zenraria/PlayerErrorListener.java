/*
 * Sends MediaPlayer errors to ZenraRiaFragment2.VoicePlayer.setIdle and returns false, so Android
 * then also calls the player's completion listener.
 */
package com.renlevik.plugin.zenraria;

import android.media.MediaPlayer;

public final class PlayerErrorListener implements MediaPlayer.OnErrorListener {
    public final ZenraRiaFragment2.VoicePlayer controller;
    public PlayerErrorListener(ZenraRiaFragment2.VoicePlayer controller) {
        this.controller = controller;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        ZenraRiaFragment2.VoicePlayer.setIdle(this.controller);
        return false;
    }
}
