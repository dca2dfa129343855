package app.billing;

import android.app.Activity;

import app.effect.UserProfile;

import callback.ProfileCallback;

/**
 * Opens the profile screen with requestCode once the user lookup has found the profile.
 */
final class ProfileOpenCallback implements ProfileCallback {
    final Activity activity;
    final int requestCode;

    ProfileOpenCallback(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public final void onResult(int i, UserProfile userProfile) {
        // Any other result code, or a null profile, leaves the screen unopened without
        // notice.
        if (i == 0 && userProfile != null) {
            ActivityNavigator.openProfileWithPosition(this.activity, userProfile, this.requestCode);
        }
    }
}
