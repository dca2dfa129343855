/*
 * Holds a fragment and a favourite VoicePlayer, so the static VoicePlayer.onPrepared can serve as
 * an OnPreparedListener.
 */
package com.renlevik.plugin.zenraria;

import android.media.MediaPlayer;

import androidx.fragment.app.Fragment;

/// MediaPlayer.OnPreparedListener: forwards the prepared player to the
///   favourite voice player together with the fragment.
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final FavouriteDialogFragment.VoicePlayer playback;
    public final Fragment fragment;

    /**
     * The fragment comes first and the player second, the reverse of the field order.
     */
    public PreparedListener(Fragment activity, FavouriteDialogFragment.VoicePlayer player) {
        this.playback = player;
        this.fragment = activity;
    }

    @Override
    public final void onPrepared(MediaPlayer _player) {
        FavouriteDialogFragment.VoicePlayer.onPrepared(
                this.playback, this.fragment, _player
        );
    }
}
