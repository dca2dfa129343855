/*
 * Glide view target that shows a loaded bitmap as a RoundDrawable inside a MyBackgroundDrawable,
 * built with the fragment's context when the image arrives. A failed load shows Glide's error
 * drawable, and clearing the request empties the view.
 */
package com.renlevik.plugin.zenraria;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

final class AvatarImageTarget extends CustomViewTarget<ImageView, Bitmap>
{
    /**
     * Read only in onResourceReady, so the context comes from the fragment at load time rather
     * than when the target is created.
     */
    final Fragment fragment;
    AvatarImageTarget(ImageView imageView, Fragment fragment) {
        super(imageView);
        this.fragment = fragment;
    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {
        ((ImageView) this.getView()).setImageDrawable(errorDrawable);
    }

    /**
     * The placeholder is ignored and the image set to null, so a reused view shows nothing instead
     * of the previous avatar.
     */
    @Override
    protected final void onResourceCleared(Drawable placeholder) {
        ((ImageView) this.getView()).setImageDrawable(null);
    }

    @Override
    public final void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        final Bitmap avatar = (Bitmap) resource;
        final MyBackgroundDrawable d = new MyBackgroundDrawable(
                new RoundDrawable(this.fragment.getContext(), avatar)
        );
        ((ImageView) this.getView()).setImageDrawable(d);
    }
}
