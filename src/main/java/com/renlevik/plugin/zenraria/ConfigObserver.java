package com.renlevik.plugin.zenraria;

import android.widget.TextView;

import com.bumptech.glide.Glide;

import app.chatutil.GlideRequestManager;
import util.Pair2;

/**
 * Shows the current mate's round icon above the "no favourites" text of the favourites dialog,
 * size by size pixels, whenever the mate config changes.
 */
public final class ConfigObserver implements androidx.lifecycle.Observer<Pair2<?, ZenraRiaHelper.ZenraRia>> {
    public final FavouriteDialogFragment fragment;
    public final TextView label;
    public final int size;

    public ConfigObserver(FavouriteDialogFragment fragment, TextView label, int size) {
        this.fragment = fragment;
        this.label = label;
        this.size = size;
    }

    @Override
    public final void onChanged(Pair2<?, ZenraRiaHelper.ZenraRia> value) {
        ((GlideRequestManager) Glide.with(this.fragment)).load(ZenraRiaHelper.getIconUrl(this.fragment.getActivity()))
                .circleCrop().override(this.size, this.size).into(new TextIconTarget(this.label));
    }
}
