/*
 * Preference click listener that opens BlockListActivity from the settings fragment and returns
 * true so the click counts as handled. The intent is built from the fragment's activity, so the
 * fragment must be attached when clicked.
 */
package app.chatutil;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;

import live.alohanow.BlockListActivity;

public final class OpenBlockListListener implements Preference.OnPreferenceClickListener {
    public final SettingsNewActivity.SettingsFragment settingsFragment;

    public OpenBlockListListener(SettingsNewActivity.SettingsFragment settings) {
        settingsFragment = settings;
    }

    @Override
    public final boolean onPreferenceClick(Preference prefs) {
        int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;

        final Fragment settings = settingsFragment;
        settings.startActivity(new Intent((settings.getActivity()), BlockListActivity.class));
        return true;
    }
}
