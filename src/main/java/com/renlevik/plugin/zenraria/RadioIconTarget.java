/*
 * A Glide target that sets the loaded drawable as the start compound drawable of a RadioButton, at
 * the drawable's intrinsic size. Load failures and clears are ignored, so the button keeps its
 * current icon. Any exception, including a view that is not a RadioButton, is swallowed.
 */
package com.renlevik.plugin.zenraria;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

final class RadioIconTarget extends CustomViewTarget<View, Drawable> {

    public RadioIconTarget(View view) {
        super(view);
    }

    @Override
    public final void onLoadFailed(@Nullable Drawable errorDrawable) {
    }

    @Override
    public final void onResourceReady(@NonNull Drawable icon, @Nullable Transition<? super Drawable> transition) {
        try {
            ((RadioButton) getView()).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        } catch (Exception e) {
        }
    }

    @Override
    protected final void onResourceCleared(@Nullable Drawable placeholder) {
    }
}
