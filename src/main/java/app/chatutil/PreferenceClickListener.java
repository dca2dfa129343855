/*
 * Preference click listener that sends feedback via ChatHelper using the settings fragment's
 * current activity. It returns true, marking the click as handled so the preference's own default
 * action is skipped.
 */
package app.chatutil;

import androidx.preference.Preference;

import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.SettingsNewActivity;

public final class PreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsNewActivity.SettingsFragment settingsFragment;

    public PreferenceClickListener(SettingsNewActivity.SettingsFragment settings) {
        settingsFragment = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference prefs) {
        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
        ChatHelper.sendFeedback(settingsFragment.getActivity());
        return true;
    }
}
