/*
 * Preference change listener that passes the new value, cast to Boolean, to
 * SessionPrefs.setActive.
 */
package app.callbacks;

import androidx.preference.Preference;

import app.chatutil.SessionPrefs;

import com.velbetro.sayhi.SettingsNewActivity;

/**
 * Change listener of the "pre_hide_keyboard" preference.
 */
public final class SettingsAdapter implements Preference.OnPreferenceChangeListener {
   public final int kind;

   public SettingsAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final boolean onPreferenceChange(Preference preference, Object serializable) {
      int i = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
      SessionPrefs.setActive((Boolean)serializable);
      // Returning true lets the preference store the new value.
      return true;
   }
   
}
