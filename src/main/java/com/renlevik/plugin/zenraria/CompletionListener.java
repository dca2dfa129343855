package com.renlevik.plugin.zenraria;

import android.media.MediaPlayer;

/**
 * One listener class serves two player types, chosen by kind.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    public CompletionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // kind 0 is the favourite-dialog player and any other kind the ZenraRiaFragment2 player.
        // target must match that type, or the cast throws ClassCastException.
        switch (kind) {
            case 0 -> FavouriteDialogFragment.VoicePlayer.stopToIdle((FavouriteDialogFragment.VoicePlayer) target);
            default -> ZenraRiaFragment2.VoicePlayer.setStopped((ZenraRiaFragment2.VoicePlayer) target);
        }
    }
}
