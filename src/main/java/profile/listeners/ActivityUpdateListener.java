/*
 * Hands a successful async result back to the screen: a status code of 0 posts a
 * ProfileResultRunnable to the activity's UI thread.
 */
package profile.listeners;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import callback.UpdateCallback;

public final class ActivityUpdateListener implements UpdateCallback {

    public final ProfileOthersNewActivity activity;

    public ActivityUpdateListener(ProfileOthersNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int statusCode, Object data) {
        // Run UI update on the main thread
        if (statusCode == 0) {
            // Non-zero codes are dropped with no feedback. The runnable gets null where
            // UserUpdateListener passes a user id.
            activity.runOnUiThread(
                    new ProfileResultRunnable(activity, null, data)
            );
        }
    }
}
