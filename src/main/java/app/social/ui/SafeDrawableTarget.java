/*
 * Glide target that, like DrawableTarget, puts the loaded drawable at the right end of a TextView,
 * but swallows any exception from setting it.
 */
package app.social.ui;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

final class SafeDrawableTarget extends CustomTarget<Drawable> {
    final TextView textView;

    SafeDrawableTarget(TextView textView) {
        this.textView = textView;
    }

    /**
     * Clearing leaves the current compound drawables in place.
     */
    public final void onLoadCleared(Drawable drawable) {
    }

    public final void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
        // Exceptions are dropped without printing.
        try {
            this.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        } catch (Exception e) {
        }
    }
}
