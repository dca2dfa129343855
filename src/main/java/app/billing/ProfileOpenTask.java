package app.billing;

import android.app.Activity;

import app.effect.UserProfile;

import app.callback.ProgressCallback;
import callback.ProfileCallback;

import com.velbetro.sayhi.ChatManager;

/**
 * Deferred profile lookup. onProgress() fetches the user and then opens the profile screen with
 * requestCode.
 */
final class ProfileOpenTask implements ProgressCallback {
    final Activity activity;
    final int requestCode;
    final String userId;

    ProfileOpenTask(Activity activity, int requestCode, String userId) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.userId = userId;
    }

    @Override
    public final void onProgress() {
        try {
            ChatManager.getInstance().queueRequest(activity, new ProfileCallback() {
                @Override
                public final void onResult(int i, UserProfile userProfile) {
                    // Any other result code, or a null profile, leaves the screen unopened without
                    // notice.
                    if (i == 0 && userProfile != null) {
                        ProfileOpenTask profileOpenTask = ProfileOpenTask.this;
                        ActivityNavigator.openProfileWithPosition(profileOpenTask.activity, userProfile, profileOpenTask.requestCode);
                    }
                }
            }, userId);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
