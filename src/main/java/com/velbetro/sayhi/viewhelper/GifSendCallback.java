/*
 * Handles a GIF picked in a fragment that has a text field. It hides the keyboard, tells the panel
 * host, publishes the GIF URL to the activity-scoped GifPickViewModel and queues a preview task
 * for the picked GIF.
 */
package com.velbetro.sayhi.viewhelper;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LiveData;

import app.billing.AppUtils;

import app.callbacks2.TenorGifPreviewTask;

import com.velbetro.sayhi.AccountSession;

public final class GifSendCallback implements TenorGifHelper.GifPickListener {

    public final TenorGifHelper.GifFragmentHost owner;
    public final EditText input;
    public final TenorGifHelper.GifPanelHost callback;
    public final LiveData<String[]> viewModel;

    public GifSendCallback(
            TenorGifHelper.GifFragmentHost owner,
            EditText input,
            TenorGifHelper.GifPanelHost callback,
            LiveData<String[]> viewModel
    ){
        this.owner = owner;
        this.input = input;
        this.callback = callback;
        this.viewModel = viewModel;
    }

    @Override
    public final void onPicked(TenorGifHelper.GifItem gif) {
        Fragment fragment = owner;
        AppUtils.hideKeyboard(fragment.getContext(), input);
        callback.onGifSelected(gif, true);
        // Needs an attached fragment, because getActivity returns null once the fragment is
        // detached and the provider cannot be built.
        FragmentActivity activity = fragment.getActivity();
        TenorGifHelper.GifPickViewModel model =
                new ViewModelProvider(activity).get(TenorGifHelper.GifPickViewModel.class);
        // setValue is LiveData's main-thread setter, so onPicked must run on the main thread, and
        // observers of pickedGif see the URL at once.
        model.pickedGif.setValue(gif.url);
        // Runs on AccountSession.executor, not inline. The task gets kind 1, the picked gif and
        // the query LiveData passed at construction.
        AccountSession.executor.execute(new TenorGifPreviewTask(1, gif, viewModel));
    }
}
