/*
 * Plays a named frame animation, loaded through AnimationLoader from the file at zipPath, over an
 * activity's views. Both show methods load on the calling thread and then post an AnimationStarter
 * with runOnUiThread. A missing animation is reported to the callback with code 195, and any
 * exception posts a ShowErrorRunnable instead. addAnimatedImage adds a centered image view, binds
 * frames and motion through AnimationHolder, and attaches an AnimationEndListener that posts a
 * ViewRemover when the motion ends.
 */
package app.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callback.UpdateCallback;

public final class AnimationHelper {
    /**
     * Serves only as the context for AnimationLoader and as the thread target for the error
     * runnable. Each method's own Activity argument is the one that gets finished or receives the
     * animation.
     */
    private final Activity activity;

    public AnimationHelper(Activity activity) {
        this.activity = activity;
    }

    public static void showAnimation(AnimationHelper helper, String zipPath, String animationName, UpdateCallback callback, Activity activity, View view, boolean finishActivity) {


        try {
            AnimationLoader loader = new AnimationLoader(helper.activity, zipPath);
            loader.load();
            AnimationDrawable drawable = loader.getAnimationDrawable(animationName);

            if (drawable == null) {
                callback.onUpdate(195, null);
            } else {
                AnimationSet set = loader.getAnimationSet(animationName);
                activity.runOnUiThread(new AnimationStarter(set,drawable, view, activity, finishActivity));
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.activity.runOnUiThread(new ShowErrorRunnable(activity));
            // Only the exception path finishes the activity; a null drawable leaves it open and
            // leaves the outcome to the callback.
            if (finishActivity) activity.finish();
        }
    }

    public static void showAnimationDialog(AnimationHelper helper, String zipPath, String animationName, UpdateCallback callback,
                                           Activity activity, View view, Dialog dialog) {
        try {
            AnimationLoader loader = new AnimationLoader(helper.activity, zipPath);
            loader.load();
            AnimationDrawable drawable = loader.getAnimationDrawable(animationName);

            if (drawable == null) {
                callback.onUpdate(195, null);
                return;
            } else {
                AnimationSet set = loader.getAnimationSet(animationName);

                activity.runOnUiThread(new AnimationStarter(helper, set, drawable, view, activity, dialog));
            }
        } catch (Exception e) {
            e.printStackTrace();
            helper.activity.runOnUiThread(new ShowErrorRunnable(activity));
            // The dialog is dismissed here only on failure; when the animation is missing it stays
            // open and the callback must deal with it.
            dialog.dismiss();
        }
    }

    public static void addAnimatedImage(Activity activity, ViewGroup container,
                                        AnimationSet animationSet, AnimationDrawable drawable) {
        try {
            ImageView imageView = new ImageView(activity);
            // Only RelativeLayout and FrameLayout parents are supported, and both get a 256 dp
            // square centered in the parent. Any other container returns before the view is added,
            // so nothing is shown or left behind.
            if (container instanceof RelativeLayout) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        AppUtils.dpToPx(activity, 256),
                        AppUtils.dpToPx(activity, 256)
                );
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                container.addView(imageView, lp);
            } else if (container instanceof FrameLayout) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        AppUtils.dpToPx(activity, 256),
                        AppUtils.dpToPx(activity, 256)
                );
                lp.gravity = Gravity.CENTER;
                container.addView(imageView, lp);
            } else {
                return;
            }
            AnimationHolder holder = new AnimationHolder( animationSet, drawable, imageView);


            // The end listener is set before the animation starts so that its end event can remove
            // the image view.
            AnimationHolder.getAnimationSet(holder).setAnimationListener(
                    new AnimationEndListener(container, imageView)
            );
            AnimationHolder.startAnimation(holder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    static final class AnimationHolder {
        private final AnimationSet animationSet;
        private final AnimationDrawable drawable;

        private final View view;

        AnimationHolder(final AnimationSet animationSet, final AnimationDrawable drawable, final View view) {
            this.animationSet = animationSet;
            this.drawable = drawable;
            this.view = view;
            // The drawable is bound as the background at construction, so the frames are attached
            // before startAnimation runs them.
            this.view.setBackgroundDrawable(drawable);
        }

        static AnimationSet getAnimationSet(AnimationHolder holder) {
            return holder.animationSet;
        }

        static void startAnimation(AnimationHolder holder) {
            holder.drawable.start();
            holder.view.startAnimation(holder.animationSet);
        }
    }
}
