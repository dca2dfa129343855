/*
 * Refreshes a settings preference after a launched activity returns: only a RESULT_OK result
 * rebuilds the summary through SettingsNewActivity.formatSilentPeriod with the fragment's context.
 */
package app.chatutil;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import androidx.activity.result.ActivityResultCallback;

public final class PreferenceResultHandler implements ActivityResultCallback {
    public final SettingsNewActivity.SettingsFragment fragment;
    public final Preference preference;

    public PreferenceResultHandler(
            SettingsNewActivity.SettingsFragment fragment,
            Preference preference
    ) {
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override
    public final void onActivityResult(Object obj) {
        ActivityResult result = (ActivityResult) obj;
        // A null, cancelled or failed result leaves the current summary as it is.
        if (result != null) {
            if (result.getResultCode() == Activity.RESULT_OK) {
                String text = SettingsNewActivity.formatSilentPeriod(
                        fragment.getContext()
                );
                preference.setSummary(text);
            }
        }
    }
}
