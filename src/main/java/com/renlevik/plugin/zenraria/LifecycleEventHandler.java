/*
 * Hands every lifecycle event of the owner it is registered on to the static
 * VoicePlayer.onLifecycleEvent, together with the player it was built for.
 */
package com.renlevik.plugin.zenraria;

/// LifecycleEventObserver: forwards lifecycle events to the favourite voice player.
public final class LifecycleEventHandler implements androidx.lifecycle.LifecycleEventObserver {
    public final FavouriteDialogFragment.VoicePlayer playback;

    public LifecycleEventHandler(FavouriteDialogFragment.VoicePlayer _playback) {
        this.playback = _playback;
    }

    @Override
    public final void onStateChanged(androidx.lifecycle.LifecycleOwner source, androidx.lifecycle.Lifecycle.Event event) {
        FavouriteDialogFragment.VoicePlayer.onLifecycleEvent(this.playback, event);
    }
}
