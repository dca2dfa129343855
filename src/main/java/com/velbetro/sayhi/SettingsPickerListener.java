/*
 * One class serves several settings preferences and chooses its action by kind in
 * onPreferenceClick. Screens that return a result are started through the fragment's
 * ActivityResultLauncher, so their answer reaches the callback the fragment registered with it.
 * onPreferenceChange does not look at kind and always writes the new boolean to SessionPrefs.
 * pickIntent builds the system ringtone-picker request that the sound and ringtone cases share.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.billing.ActivityNavigator;
import app.chatutil.SessionPrefs;

/**
 * Preference listeners of SettingsFragment, chosen by kind: 0 opens the account screen through
 * the launcher, 1 picks the notification sound (below API 26), 2 opens the message channel's
 * system settings (API 26+), 3 picks the video-call ringtone, 4 opens the about screen, 5 turns
 * notifications on or off.
 */
final class SettingsPickerListener implements Preference.OnPreferenceClickListener,
        Preference.OnPreferenceChangeListener {

    final SettingsNewActivity.SettingsFragment fragment;
    final ActivityResultLauncher<Intent> launcher;
    final int kind;

    SettingsPickerListener(SettingsNewActivity.SettingsFragment fragment,
                           ActivityResultLauncher<Intent> launcher, int kind) {
        this.fragment = fragment;
        this.launcher = launcher;
        this.kind = kind;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        final FragmentActivity activity = fragment.getActivity();
        // Any kind outside 0 to 3 falls to the default branch and opens the about screen.
        switch (kind) {
            case 0:
                launcher.launch(new Intent(activity, SettingsAccountNewActivity.class));
                ActivityNavigator.applyBackTransition(activity);
                break;
            case 1:
                // The current notification sound is passed along so the picker opens with it
                // selected.
                launcher.launch(pickIntent(RingtoneManager.TYPE_NOTIFICATION,
                        SettingsNewActivity.getNotificationSound(activity)));
                break;
            case 2:
                // Below API 26 this case does nothing, yet the click is still reported as handled.
                if (Build.VERSION.SDK_INT >= 26) {
                    final Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, SettingsNewActivity.CHANNEL_ID);
                    launcher.launch(intent);
                }
                break;
            case 3:
                // No current ringtone is passed, so the picker opens with nothing preselected.
                launcher.launch(pickIntent(RingtoneManager.TYPE_RINGTONE, null));
                break;
            default:
                SettingsNewActivity.handlePreferenceClick(activity, "pre_about");
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean value, as a switch or checkbox preference gives; returning
        // true lets the preference keep the new value too.
        SessionPrefs.setNotificationsOn(fragment.getContext(), (Boolean) newValue);
        return true;
    }

    private static Intent pickIntent(int type, android.net.Uri current) {
        final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, type);
        // The picker shows a "Default" row but no "Silent" row.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        if (current != null) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current);
        }
        return intent;
    }
}
