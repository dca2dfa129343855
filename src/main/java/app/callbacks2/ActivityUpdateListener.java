/*
 * Reacts to an update only when its code is 0, by posting a ViewActionRunnable built with the
 * activity and 1 onto that activity's UI thread.
 */
package app.callbacks2;

import callback.UpdateCallback;

import android.app.Activity;

public final class ActivityUpdateListener implements UpdateCallback {

    public final Activity activity;

    public ActivityUpdateListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int code, Object obj) {

        if (code != 0) return;

        activity.runOnUiThread(
                new ViewActionRunnable(activity, 1)
        );
    }
}
