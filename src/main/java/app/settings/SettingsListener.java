/*
 * Serves two settings screens. As a change listener on the main settings fragment, it stores the
 * vibrate choice and plays a sample vibration when vibrate is turned on. As a click listener on
 * the account settings fragment, it opens the screen-password activity. owner must be the fragment
 * type each callback casts to.
 */
package app.settings;

import android.content.Intent;
import android.os.Vibrator;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.velbetro.sayhi.ScreenPasswordActivity;
import com.velbetro.sayhi.SettingsAccountNewActivity;
import com.velbetro.sayhi.SettingsNewActivity;

import app.chatutil.NotificationHelper;

public final class SettingsListener implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public final Object owner;
    public SettingsListener(Object owner) {
        this.owner = owner;
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object serializable) {
        Fragment fragment = (SettingsNewActivity.SettingsFragment) owner;
        // A null value would throw when it is unboxed in the if below.
        Boolean enabled = (Boolean) serializable;
        NotificationHelper.setVibrate(enabled);
        // Vibrator reads the pattern as: wait 200 ms, vibrate 150, pause 100, vibrate 300. Repeat
        // index -1 plays it once.
        if (enabled) {
            ((Vibrator) fragment.getContext().getSystemService("vibrator")).vibrate(new long[]{200L, 150L, 100L, 300L}, -1);
        }
        // Returning true lets the preference save the new value.
        return true;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // This cast requires the account fragment, unlike the one in onPreferenceChange.
        Fragment fragment = (SettingsAccountNewActivity.AccountSettingsFragment) owner;
        Intent intent = new Intent(fragment.getActivity(), ScreenPasswordActivity.class);
        intent.putExtra("live.aha.dt7", "pre_screen_password");
        fragment.startActivity(intent);
        return true;
    }
}
