package profile.listeners;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

/**
 * Hands a loaded profile to ProfileOthersNewActivity on the UI thread: with a user id to
 * handleProfileResult, without one to handleProfileUpdate.
 */
final class ProfileResultRunnable implements Runnable {
    private final ProfileOthersNewActivity activity;
    private final String userId;
    private final Object data;

    ProfileResultRunnable(ProfileOthersNewActivity activity, String userId, Object data) {
        this.activity = activity;
        this.userId = userId;
        this.data = data;
    }

    @Override
    public void run() {
        if (this.userId == null) {
            ProfileOthersNewActivity.handleProfileUpdate(this.activity, this.data);
        } else {
            ProfileOthersNewActivity.handleProfileResult(this.activity, this.userId, this.data);
        }
    }
}
