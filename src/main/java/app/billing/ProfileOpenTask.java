/*
 * Used by ActivityNavigator.openUserProfile when no session is logged in; onProgress runs the same
 * ChatManager lookup as the logged-in path. An exception while queuing is dropped, leaving the
 * profile unopened.
 */
package app.billing;

import android.app.Activity;

import app.callback.ProgressCallback;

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
            ChatManager.getInstance().queueRequest(activity, new ProfileOpenCallback(activity, requestCode), userId);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
