/*
 * Opens SilentPeriodActivity through the fragment's ActivityResultLauncher when the preference is
 * tapped, so the outcome reaches the callback the launcher was registered with.
 */
package app.chatutil;

import android.content.Intent;

import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import androidx.activity.result.ActivityResultLauncher;

public final class SilentPeriodClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsNewActivity.SettingsFragment fragment;

    public final ActivityResultLauncher launcher;

    public SilentPeriodClickListener(
            SettingsNewActivity.SettingsFragment fragment,
            ActivityResultLauncher launcher
    ) {
        this.fragment = fragment;
        this.launcher = launcher;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        launcher.launch(new Intent(
                fragment.getActivity(),
                SilentPeriodActivity.class
        ));
        // Returning true marks the click as handled, so the preference runs no default action of
        // its own.
        return true;
    }
}
