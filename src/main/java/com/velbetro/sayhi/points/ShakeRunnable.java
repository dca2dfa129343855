/*
 * Plays the shake animation on one view when run, loading R.anim.shake with the activity obtained
 * from the points adapter; any failure is printed rather than rethrown.
 */
package com.velbetro.sayhi.points;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import live.alohanow.R;

final class ShakeRunnable implements Runnable {
    final BuyPointsActivity.PointsAdapter host;
    final View view;

    ShakeRunnable(BuyPointsActivity.PointsAdapter host, View view) {
        this.host = host;
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            Animation shake = AnimationUtils.loadAnimation(BuyPointsActivity.PointsAdapter.getActivity(host), R.anim.shake);
            view.startAnimation(shake);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
