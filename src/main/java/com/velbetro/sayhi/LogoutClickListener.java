/*
 * Plays two roles through target. As a ResultCallback it reruns updateHotlistMenu on a
 * ChatActivity's UI thread, ignoring the code and message. As a preference click listener it
 * passes the settings fragment's activity and the key pre_logout to handlePreferenceClick, then
 * consumes the click.
 */
package com.velbetro.sayhi;

import androidx.preference.Preference;

import app.chatutil.ResultCallback;

public final class LogoutClickListener implements ResultCallback, Preference.OnPreferenceClickListener {
    public final Object target;

    public LogoutClickListener(Object target) {
        this.target = target;
    }
    @Override public final void onResult(int code, String message) {
        ChatActivity chatActivity = (ChatActivity) target;
        chatActivity.getClass();
        chatActivity.runOnUiThread(chatActivity::updateHotlistMenu);
    }

    @Override public final boolean onPreferenceClick(Preference preference) {
        SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) target;
        SettingsNewActivity.handlePreferenceClick(fragment.getActivity(), "pre_logout");
        return true;
    }
}
