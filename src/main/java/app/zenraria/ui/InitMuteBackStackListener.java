/*
 * On each back stack change of the activity's support FragmentManager, posts an empty fragment
 * result under the key init_mute.
 */
package app.zenraria.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.renlevik.plugin.zenraria.ZenraRiaActivity;

public final class InitMuteBackStackListener implements FragmentManager.OnBackStackChangedListener {
    public final ZenraRiaActivity activity;

    public InitMuteBackStackListener(ZenraRiaActivity zenraRiaActivity) {
        this.activity = zenraRiaActivity;
    }

    @Override
    public final void onBackStackChanged() {
        int i = ZenraRiaActivity.STATE_FLAG;
        FragmentManager supportFragmentManager = this.activity.getSupportFragmentManager();
        // Only the key carries meaning. If no listener is registered, the FragmentManager keeps
        // the latest result until one registers for init_mute.
        supportFragmentManager.setFragmentResult("init_mute", new Bundle());
    }
}
