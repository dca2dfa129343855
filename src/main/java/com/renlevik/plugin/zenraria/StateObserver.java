package com.renlevik.plugin.zenraria;

/**
 * Kind 0 (the only one): mirrors the favourites player's state onto the adapter, so the row of
 * the item in progress shows the playing icon.
 */
public final class StateObserver implements androidx.lifecycle.Observer<Integer> {
    public final int kind;
    public final FavouriteDialogFragment.FavouriteAdapter adapter;
    public final FavouriteDialogFragment.VoicePlayer player;

    public StateObserver(int kind, FavouriteDialogFragment.FavouriteAdapter adapter, FavouriteDialogFragment.VoicePlayer player) {
        this.kind = kind;
        this.adapter = adapter;
        this.player = player;
    }

    @Override
    public final void onChanged(Integer state) {
        this.adapter.setPlayingState(this.player.current, state);
    }
}
