/*
 * Waits 100 ms on the thread that runs it, then posts to the activity's UI thread to make the view
 * visible and start the given animation. Any exception, including an interrupted sleep, is
 * swallowed, so the view simply stays as it was.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

final class DelayedShowRunnable implements Runnable {
    final Activity activity;
    final View view;
    final Animation animation;

    DelayedShowRunnable(Activity a, View v, Animation animation) {
        activity=a;
        view=v;
        this.animation=animation;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(100);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        view.setVisibility(View.VISIBLE);
                        view.startAnimation(animation);
                    } catch (final Exception ignored) {}
                }
            });
        } catch (final Exception ignored) {
        }
    }
}
