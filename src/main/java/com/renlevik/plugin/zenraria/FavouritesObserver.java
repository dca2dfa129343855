package com.renlevik.plugin.zenraria;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Puts the loaded favourites into the adapter; the empty text shows only for an empty list.
 */
public final class FavouritesObserver implements androidx.lifecycle.Observer<ArrayList<FavouriteDialogFragment.FavouriteItem>> {
    public final TextView emptyView;
    public final FavouriteDialogFragment.FavouriteAdapter adapter;

    public FavouritesObserver(TextView emptyView, FavouriteDialogFragment.FavouriteAdapter adapter) {
        this.emptyView = emptyView;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(ArrayList<FavouriteDialogFragment.FavouriteItem> list) {
        this.adapter.updateList(list);
        this.emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
