package com.velbetro.sayhi;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

/**
 * "Clear all data" preference tap: opens the confirm dialog 1932 of the hosting activity.
 */
final class ClearDataClickListener implements Preference.OnPreferenceClickListener {

    final PreferenceFragmentCompat fragment;

    ClearDataClickListener(PreferenceFragmentCompat fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.getActivity().showDialog(1932);
        return true;
    }
}
