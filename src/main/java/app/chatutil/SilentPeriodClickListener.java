package app.chatutil;

import android.content.Intent;

import androidx.preference.Preference;

import com.velbetro.sayhi.SettingsNewActivity;
import com.velbetro.sayhi.profile.SilentPeriodActivity;

import app.result.IntentLauncher;

public final class SilentPeriodClickListener implements Preference.d_2 {
    public final SettingsNewActivity.SettingsFragment fragment;

    public final IntentLauncher launcher;

    public SilentPeriodClickListener(
            SettingsNewActivity.SettingsFragment fragment,
            IntentLauncher launcher
    ) {
        this.fragment = fragment;
        this.launcher = launcher;
    }

    @Override
    public final void e(Preference preference) {
        // getActivity() is null once the fragment is detached.
        launcher.launch(new Intent(
                fragment.getActivity(),
                SilentPeriodActivity.class
        ));
    }
}
