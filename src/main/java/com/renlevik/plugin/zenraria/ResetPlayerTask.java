/*
 * Runs with the item it was created for; if that item is no longer current, it does nothing.
 */
package com.renlevik.plugin.zenraria;

/// Resets the player state if the item is still the current one.
public final class ResetPlayerTask implements Runnable {
    public final FavouriteDialogFragment.VoicePlayer.FileListener playback;
    public final FavouriteDialogFragment.FavouriteItem token;

    public ResetPlayerTask(
            FavouriteDialogFragment.VoicePlayer.FileListener _playback,
            FavouriteDialogFragment.FavouriteItem _token) {
        this.playback = _playback;
        this.token = _token;
    }

    @Override
    public final void run() {
        var owner = this.playback.owner;
        var current = owner.current;
        if (current == this.token) {
            owner.state = 4;
            owner.current = null;
            // The MediaPlayer is also reset to idle, so a later setDataSource can follow.
            owner.player.reset();
            owner.stateLiveData.postValue(owner.state);
        }
    }
}
