package com.renlevik.plugin.zenraria;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;
import transition.DataSource;

/**
 * Shows a loaded bitmap as a round avatar. On failure it shows the error drawable. When cleared it
 * shows nothing, so a recycled view keeps no old bitmap.
 */
final class AvatarImageTarget extends com.bumptech.glide.request.target.d_2
{
    final Fragment fragment;
    AvatarImageTarget(ImageView imageView, Fragment fragment) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        ((ImageView) this.getView()).setImageDrawable(errorDrawable);
    }

    @Override
    protected final void onResourceCleared(Drawable placeholder) {
        ((ImageView) this.getView()).setImageDrawable(null);
    }

    @Override
    public final void onResourceReady(Object resource, DataSource dataSource) {
        // The resource must be a Bitmap, or this cast throws.
        final Bitmap avatar = (Bitmap) resource;
        final MyBackgroundDrawable d = new MyBackgroundDrawable(
                new RoundDrawable(this.fragment.getContext(), avatar)
        );
        ((ImageView) this.getView()).setImageDrawable(d);
    }
}
