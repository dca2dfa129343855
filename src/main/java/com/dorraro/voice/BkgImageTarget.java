/*
 * Drives the image view of one background grid cell through Glide's load cycle. The placeholder
 * shows while loading and after clearing, and the error drawable shows on failure. A loaded image
 * is kept only if the cell is still bound to the position it was requested for.
 */
package com.dorraro.voice;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads one background thumbnail into its grid cell. A result that arrives after the cell was
 * rebound to another position is dropped.
 */
final class BkgImageTarget extends CustomViewTarget<ImageView, Drawable> {
    final int position;
    final RecyclerView.ViewHolder holder;

    BkgImageTarget(int position, RecyclerView.ViewHolder holder) {
        // The row's itemView must itself be the ImageView, or this cast fails.
        super((ImageView) holder.itemView);
        this.position = position;
        this.holder = holder;
    }

    @Override
    protected final void onResourceLoading(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public final void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // For example, a load starts for position 3, the cell scrolls away and is rebound to
        // position 7, and 7 is not 3, so the late image is dropped.
        if (holder.getBindingAdapterPosition() == position) {
            view.setImageDrawable(resource);
        }
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        // The error drawable is set without the position check that successful loads get.
        view.setImageDrawable(errorDrawable);
    }

    @Override
    protected final void onResourceCleared(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }
}
