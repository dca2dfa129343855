package com.renlevik.plugin.zenraria;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts the loaded mate icon above the text of the empty-chat intro, at its intrinsic size. Load
 * failures and clears leave the view as it is.
 */
final class TextIconTarget extends CustomViewTarget<TextView, Drawable> {
    TextIconTarget(TextView view) {
        super(view);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    public final void onResourceReady(@NonNull Drawable icon, @Nullable Transition<? super Drawable> transition) {
        getView().setCompoundDrawablesRelativeWithIntrinsicBounds(null, icon, null, null);
    }

    @Override
    protected final void onResourceCleared(@Nullable Drawable placeholder) {
    }
}
