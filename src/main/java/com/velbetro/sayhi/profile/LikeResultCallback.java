/*
 * Receives the result of a like request and hands its status to LikeResultRunnable on the
 * activity's UI thread, ignoring the data argument.
 */
package com.velbetro.sayhi.profile;

import callback.UpdateCallback;

final class LikeResultCallback implements UpdateCallback {
    final ProfileOthersNewActivity activity;

    LikeResultCallback(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        final LikeResultRunnable r = new LikeResultRunnable(this, status);
        activity.runOnUiThread(r);

    }
}
