package com.velbetro.sayhi.viewhelper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

public final class GifSelectCallback implements TenorGifHelper.GifPickListener {
    public final TenorGifHelper.GifFragment owner;
    public final TenorGifHelper.GifPanelHost callback;

    public GifSelectCallback(TenorGifHelper.GifFragment owner, TenorGifHelper.GifPanelHost callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onPicked(TenorGifHelper.GifItem gif) {
        Fragment fragment = owner;
        // The host hears about the pick first. The URL then goes to the activity-scoped
        // GifPickViewModel, where anything sharing that activity can observe it.
        callback.onGifSelected(gif, true);
        // The fragment must still be attached; getActivity() returns null otherwise.
        FragmentActivity activity = fragment.getActivity();
        TenorGifHelper.GifPickViewModel model =
                new ViewModelProvider(activity).get(TenorGifHelper.GifPickViewModel.class);
        model.pickedGif.setValue(gif.url);
    }
}
