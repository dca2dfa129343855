/*
 * Routes a MediaPlayer error to one of two player types chosen by kind: 0 resets the
 * favourite-dialog player, and any other value notifies a ZenraRiaFragment.AudioPlayer.
 */
package com.renlevik.plugin.zenraria;

import android.media.MediaPlayer;

public final class ErrorListener implements MediaPlayer.OnErrorListener {
    public final int kind;
    public final Object target;

    public ErrorListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        // Both branches return false, which tells MediaPlayer the error was not handled, so it
        // goes on to call the completion listener.
        return switch (kind) {
            case 0 -> {
                FavouriteDialogFragment.VoicePlayer.resetToIdle((FavouriteDialogFragment.VoicePlayer) target);
                yield false;
            }
            default -> {
                ZenraRiaFragment.AudioPlayer.onError((ZenraRiaFragment.AudioPlayer) target);
                yield false;
            }
        };
    }
}
