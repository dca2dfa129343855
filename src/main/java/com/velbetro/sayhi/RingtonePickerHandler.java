/*
 * Serves two preference screens through one class, and the interface method that runs decides
 * which. As an ActivityResultCallback on the settings fragment, it takes the ringtone picker's
 * result and shows the picked title on the target Preference. It stores the picked URI both in
 * SoloReceivingActivity and in the preference's SharedPreferences. As a click listener on the
 * account fragment, it reads the delete-account state from the target AccountViewModel. True calls
 * ChatManager.deleteAccount with a null third argument, and false opens dialog 33.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import live.alohanow.SoloReceivingActivity;
import androidx.activity.result.ActivityResultCallback;

public final class RingtonePickerHandler implements Preference.OnPreferenceClickListener, ActivityResultCallback {

    public final PreferenceFragmentCompat fragment;
    public final Object target;

    public RingtonePickerHandler(PreferenceFragmentCompat fragment, Object target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override public final void onActivityResult(Object obj) {
        SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) this.fragment;
        Preference preference = (Preference) target;
        ActivityResult result = (ActivityResult) obj;
        String title = "";
        // A cancelled result, or one with no data, leaves the summary untouched; an OK result
        // with no picked URI clears it.
        if (result != null && result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri uri = (Uri) result.getData().getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                // The URI is saved even when no ringtone or title resolves; the summary is then
                // empty. The call screen reads it back from this preference's key when it rings.
                Ringtone ringtone = RingtoneManager.getRingtone(fragment.getActivity(), uri);
                if (ringtone != null) {
                    title = ringtone.getTitle(fragment.getActivity());
                }
                preference.setSummary(title);
                SoloReceivingActivity.setSoundUri(uri.toString());
                // apply() writes to disk asynchronously; the summary and the in-memory sound URI
                // have already been updated by this point.
                preference.getSharedPreferences().edit().putString(preference.getKey(), uri.toString()).apply();
                return;
            }
            preference.setSummary("");
        }
    }

    @Override public final boolean onPreferenceClick(Preference preference) {
        SettingsAccountNewActivity.AccountSettingsFragment fragment = (SettingsAccountNewActivity.AccountSettingsFragment) this.fragment;
        SettingsAccountNewActivity.AccountViewModel accountViewModel = (SettingsAccountNewActivity.AccountViewModel) target;
        fragment.getClass();
        // A null state skips both actions, yet the click is still consumed by returning true.
        if (accountViewModel.getDeleteAccountState().getValue() != null) {
            if (((Boolean) accountViewModel.getDeleteAccountState().getValue()).booleanValue()) {
                ChatManager contactManager = ChatManager.getInstance();
                Context context = fragment.getContext();
                AccountDeleteCallback accountDeleteCallback = new AccountDeleteCallback(fragment, accountViewModel);
                contactManager.getClass();
                // The static deleteAccount is called. The instance fetched above only passes
                // through getClass(), which throws a NullPointerException when there is no
                // ChatManager.
                ChatManager.deleteAccount(context, accountDeleteCallback, null);
                return true;
            }
            fragment.getActivity().showDialog(33);
        }
        return true;
    }
}
