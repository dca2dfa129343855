/*
 * Starts an asynchronous load of another user's profile whenever progress is signalled. The
 * UiUpdateListener it passes carries the same activity and user id back to the UI thread.
 */
package profile.listeners;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import app.callback.ProgressCallback;

import app.chat.request.UserProfileRequest;

public final class ProfileLoadTask implements ProgressCallback {

    public final ProfileOthersNewActivity activity;
    public final String userId;

    public ProfileLoadTask(ProfileOthersNewActivity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onProgress() {
        String otherUserId = userId;

        ProfileOthersNewActivity owner = activity;
        UiUpdateListener callback = new UiUpdateListener(owner, otherUserId);
        // A failure while starting the request is only printed, and the method returns.
        try {
            UserProfileRequest.loadAsync(owner, callback, otherUserId);
        } catch (Exception e4) {
            e4.printStackTrace();
            return;
        }
    }
}
