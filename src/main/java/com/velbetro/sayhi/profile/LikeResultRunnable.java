/*
 * Applies a like request's status to the profile screen on the UI thread. Success marks the
 * profile as liked and raises the displayed like count, while any failure shows a short snackbar.
 */
package com.velbetro.sayhi.profile;

import com.google.android.material.snackbar.Snackbar;

import app.billing.ActivityNavigator;

import live.alohanow.R;

final class LikeResultRunnable implements Runnable {
    final LikeResultCallback callback;
    final int resultCode;

    LikeResultRunnable(LikeResultCallback callback, int resultCode) {
        this.callback = callback;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {

        try {
            // Status 0 is success. The number shown in likesText is held in profileInfo.timestamp,
            // so it is incremented there and shown again; enabled=true makes later like taps show
            // the already-liked toast.
            if (this.resultCode == 0) {
                callback.activity.profileInfo.enabled = true;
                callback.activity.profileInfo.timestamp += 1;
                callback.activity.likesText.setText(String.valueOf(callback.activity.profileInfo.timestamp));
                ActivityNavigator.showLikeAnim(callback.activity);
            } else if (this.resultCode == 103) {
                // not connected
                Snackbar.make(ProfileOthersNewActivity.getLayoutView(callback.activity)
                        , ProfileOthersNewActivity.getLayoutView(callback.activity).getResources()
                                .getText(R.string.error_not_connected), Snackbar.LENGTH_SHORT).show();
            } else if (this.resultCode == 19235) {
                // network not available
                Snackbar.make(ProfileOthersNewActivity.getLayoutView(callback.activity)
                        , ProfileOthersNewActivity.getLayoutView(callback.activity).getResources()
                                .getText(R.string.error_network_not_available), Snackbar.LENGTH_SHORT).show();
            } else {
                // Any other status is shown raw, so status 7 appears as ERROR:7.
                Snackbar.make(ProfileOthersNewActivity.getLayoutView(callback.activity)
                        , "ERROR:" + this.resultCode, Snackbar.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            // Also catches the case where the like completed before any profile data arrived and
            // profileInfo is still null.
            e.printStackTrace();
        }

    }
}
