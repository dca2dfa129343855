package com.velbetro.sayhi;

import androidx.appcompat.widget.t0_2;
import androidx.preference.Preference;

import app.chatutil.ResultCallback;

/**
 * target is a ChatActivity when used as a ResultCallback and a SettingsFragment when used as the
 * preference listener. Any other type throws ClassCastException.
 */
public final class LogoutClickListener implements ResultCallback, Preference.d_2 {
    public final Object target;

    public LogoutClickListener(Object obj) {
        target = obj;
    }
    @Override public final void onResult(int i, String s) {
        ChatActivity chatActivity = (ChatActivity) target;
        chatActivity.getClass();
        chatActivity.runOnUiThread(new t0_2(chatActivity, 7));
    }

    @Override public final void e(Preference preference) {
        SettingsNewActivity.SettingsFragment fragment = (SettingsNewActivity.SettingsFragment) target;
        SettingsNewActivity.handlePreferenceClick(fragment.getActivity(), "pre_logout");
    }
}
