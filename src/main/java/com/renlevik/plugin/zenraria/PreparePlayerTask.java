/*
 * Runs once FavouriteDialogFragment's player has its file. It sets state 2, loads the file into
 * the MediaPlayer and starts asynchronous preparation, so the prepared callback arrives later from
 * the player. On failure it falls back to state 4 with no current item.
 */
package com.renlevik.plugin.zenraria;

import android.net.Uri;

import java.io.File;
import java.io.IOException;

/// Sets the given file as the player's data source and starts async preparation,
///   provided the item is still the current one.
public final class PreparePlayerTask implements Runnable {
    public final FavouriteDialogFragment.VoicePlayer.FileListener playback;
    public final FavouriteDialogFragment.FavouriteItem token;
    public final File file;

    public PreparePlayerTask(
            FavouriteDialogFragment.VoicePlayer.FileListener _playback,
            FavouriteDialogFragment.FavouriteItem _token,
            File _file) {
        this.playback = _playback;
        this.token = _token;
        this.file = _file;
    }

    @Override
    public final void run() {
        var f = this.file;
        var owner = this.playback.owner;
        var current = owner.current;
        var stateLive = owner.stateLiveData;
        // This is an identity check on the item: if another item became current in the meantime,
        // this file is ignored.
        if (current == this.token) {
            try {
                owner.state = 2;
                // A released player is left alone: its state stays 2 and nothing is posted.
                if (owner.released) {
                    return;
                }

                // reset returns the MediaPlayer to its idle state, which setDataSource requires.
                owner.player.reset();
                owner.player.setDataSource( owner.context, Uri.fromFile(f) );
                owner.player.prepareAsync();
                stateLive.postValue(owner.state);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // Reached only after an IOException or IllegalStateException. The end state matches
            // the one ResetPlayerTask sets, except that the player is not reset here.
            owner.state = 4;
            owner.current = null;
            stateLive.postValue(owner.state);
        }
    }
}
