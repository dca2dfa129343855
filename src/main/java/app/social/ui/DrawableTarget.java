/*
 * Glide target that shows a loaded drawable at the right-hand end of a TextView, at the drawable's
 * own size.
 */
package app.social.ui;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

final class DrawableTarget extends CustomTarget<Drawable> {

    final TextView textView;

    DrawableTarget(TextView textView) {
        this.textView = textView;
    }

    /**
     * Clearing leaves the TextView's current compound drawables in place.
     */
    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }

    @Override
    public final void onResourceReady(Drawable d, Transition<? super Drawable> transition) {
        this.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
    }
}
