/*
 * Delivers a profile load result to the screen by posting a DispatchRunnable, built from the
 * activity, user id and payload, onto the activity's UI thread.
 */
package profile.listeners;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.social.ui.DispatchRunnable;

import callback.UpdateCallback;

public final class UiUpdateListener implements UpdateCallback {
    public final ProfileOthersNewActivity activity;
    public final String userId;

    public UiUpdateListener(ProfileOthersNewActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onUpdate(int code, Object obj) {
        // Posts for every result. The status code is not forwarded, only the payload with the
        // fixed selector 1.
        this.activity.runOnUiThread(new DispatchRunnable(this.activity, this.userId, obj, 1));
    }
}
