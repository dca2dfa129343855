/*
 * Runnable holding an activity and three untyped slots whose meaning depends on mode. Mode 0 reads
 * them as key, account and callback and sends a withdraw request on the thread that runs it. Any
 * other mode reads a container, an animation set and an animation drawable and adds an animated
 * image to the activity.
 */
package app.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;

import callback.UpdateCallback;

import app.billing.AnimationHelper;

public final class DispatchTask implements Runnable {
    public final int mode;
    public final Object second;
    public final Object third;
    public final Context context;
    public final Object first;

    /**
     * run casts the slots without checks, so callers must pass types that match the mode or a
     * ClassCastException is thrown.
     */
    public DispatchTask(Activity context, Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.context = context;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        Object third = this.third;
        Object second = this.second;
        int mode = this.mode;
        Object first = this.first;
        Context activity = this.context;

        switch (mode) {
            case 0:
                String key = (String) first;
                String account = (String) second;
                UpdateCallback callback = (UpdateCallback) third;
                WithdrawRequest.send(activity, key, account, callback);
                return;

            default:
                ViewGroup container = (ViewGroup) first;
                AnimationSet animation = (AnimationSet) second;
                AnimationDrawable drawable = (AnimationDrawable) third;
                AnimationHelper.addAnimatedImage((Activity) activity, container, animation, drawable);
        }
    }
}
