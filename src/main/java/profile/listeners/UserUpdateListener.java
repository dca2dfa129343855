/*
 * Posts an update result to the other-user profile screen on its UI thread, using a
 * ProfileResultRunnable that carries the user id.
 */
package profile.listeners;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import callback.UpdateCallback;

public final class UserUpdateListener implements UpdateCallback {

    public final ProfileOthersNewActivity activity;
    public final String userId;

    public UserUpdateListener(ProfileOthersNewActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * Unlike ActivityUpdateListener, this posts for every status code and passes the user id
     * instead of null.
     */
    @Override
    public void onUpdate(int statusCode, Object data) {
        // Run on the UI thread
        activity.runOnUiThread(
                new ProfileResultRunnable(activity, userId, data)
        );
    }
}
