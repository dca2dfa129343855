/*
 * Shows the silent-period time settings while the switch is checked, and hides them when it is
 * unchecked.
 */
package com.velbetro.sayhi.profile;

import android.view.View;
import android.widget.CompoundButton;

final class SilentPeriodCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SilentPeriodActivity activity;

    SilentPeriodCheckListener(SilentPeriodActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // GONE is used instead of INVISIBLE, so the hidden layout also takes no space.
        SilentPeriodActivity.getPeriodLayout(activity).setVisibility(b? View.VISIBLE : View.GONE);
    }
}
