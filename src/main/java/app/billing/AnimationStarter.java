/*
 * Runs as a Runnable so it can be posted to the UI thread. Each run wraps the set, drawable and
 * view in a new AnimationHelper.AnimationHolder, registers this object as the listener of that
 * holder's set, and starts playback. The end callback then decides what closes.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

/**
 * Plays a loaded animation on a view (on the UI thread). When it ends, the activity is finished
 * (finishActivity) or the dialog it was shown in is dismissed.
 */
final class AnimationStarter implements Runnable, Animation.AnimationListener {
    private final AnimationSet set;
    private final AnimationDrawable drawable;
    private final View view;
    private final Activity activity;
    private final boolean finishActivity;
    private final Dialog dialog;

    AnimationStarter(AnimationSet set, AnimationDrawable drawable, View view, Activity activity,
                     boolean finishActivity) {
        this.set = set;
        this.drawable = drawable;
        this.view = view;
        this.activity = activity;
        this.finishActivity = finishActivity;
        // With no dialog, onAnimationEnd falls through to the finishActivity flag.
        this.dialog = null;
    }

    AnimationStarter(AnimationHelper helper, AnimationSet set, AnimationDrawable drawable, View view,
                     Activity activity, Dialog dialog) {
        this.set = set;
        this.drawable = drawable;
        this.view = view;
        this.activity = activity;
        // With this constructor finishActivity is false, so the end only dismisses the dialog, and
        // nothing closes when the dialog passed in is null.
        this.finishActivity = false;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        AnimationHelper.AnimationHolder holder = new AnimationHelper.AnimationHolder(set, drawable, view);
        AnimationHelper.AnimationHolder.getAnimationSet(holder).setAnimationListener(this);
        AnimationHelper.AnimationHolder.startAnimation(holder);
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The dialog takes precedence over finishActivity. Any exception from dismiss or finish is
        // printed and dropped, so none leaves the animation callback.
        try {
            if (dialog != null) {
                dialog.dismiss();
            } else if (finishActivity) {
                activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
