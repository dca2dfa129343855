/*
 * Observer that keeps a preference's text in step with observed changes, branching on kind. Kind 0
 * expects a Boolean and an AccountSettingsFragment, and switches the title between the
 * cancel-deletion and delete-account strings. Any other kind ignores the value, re-reads the
 * notification sound URI from SettingsNewActivity and shows its ringtone title as the summary.
 */
package com.velbetro.sayhi;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import live.alohanow.R;

import app.chatutil.NotificationHelper;

public final class PreferenceSummaryObserver implements Observer {

    public final int kind;
    public final PreferenceFragmentCompat fragment;
    public final Preference preference;

    public PreferenceSummaryObserver(PreferenceFragmentCompat fragment, Preference preference, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.preference = preference;
    }

    @Override public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                SettingsAccountNewActivity.AccountSettingsFragment accountSettingsFragment = (SettingsAccountNewActivity.AccountSettingsFragment) fragment;
                // The observed value must be non-null, because unboxing null throws a
                // NullPointerException.
                if (((Boolean) obj).booleanValue()) {
                    preference.setTitle(accountSettingsFragment.getString(R.string.delete_account_cancel));
                } else {
                    preference.setTitle(accountSettingsFragment.getString(R.string.delete_account));
                }
                return;
            }
            default: {
                SettingsNewActivity.SettingsFragment settingsFragment = (SettingsNewActivity.SettingsFragment) fragment;
                Uri defaultUri = SettingsNewActivity.getNotificationSound(settingsFragment.getContext());
                if (defaultUri != null) {
                    Ringtone ringtone = RingtoneManager.getRingtone(settingsFragment.getActivity(), defaultUri);
                    // A URI that resolves to no ringtone still leaves an empty summary, and it is
                    // still registered as the default sound.
                    preference.setSummary(ringtone != null ? ringtone.getTitle(settingsFragment.getActivity()) : "");
                    NotificationHelper.setDefaultSound(defaultUri);
                    return;
                }
                // With no sound URI the summary is cleared and the default sound is left as it
                // was.
                preference.setSummary("");
                return;
            }
        }
    }
}
