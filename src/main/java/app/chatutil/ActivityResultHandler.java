/*
 * Handles the result of an activity launched from the settings fragment. Result code 1 makes the
 * host activity return 1 to its own caller and finish, and code 167 sends feedback through
 * ChatHelper. Nothing happens when the fragment is detached or the result is null.
 */
package app.chatutil;

import android.app.Activity;

import androidx.activity.result.ActivityResult;

import androidx.activity.result.ActivityResultCallback;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SettingsNewActivity;

public final class ActivityResultHandler implements ActivityResultCallback {
    public final SettingsNewActivity.SettingsFragment settingsFragment;

    public ActivityResultHandler(SettingsNewActivity.SettingsFragment settings) {
        settingsFragment = settings;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult activityResult = (ActivityResult) obj;
        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;

        Activity activity = settingsFragment.getActivity();

        if (activity != null && activityResult != null) {
            int code = activityResult.getResultCode();
            // setResult must come before finish so the screen's caller receives the same code 1.
            if (code == 1) {
                activity.setResult(1);
                activity.finish();
            } else if (code == 167) {
                ChatHelper.sendFeedback(activity);
            }
        }
    }
}
