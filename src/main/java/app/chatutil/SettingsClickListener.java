package app.chatutil;

import android.content.DialogInterface;

import com.velbetro.sayhi.SettingsNewActivity;

/**
 * The chosen button index is ignored, and the click changes nothing.
 */
public final class SettingsClickListener implements DialogInterface.OnClickListener {
    @Override
    public final  void onClick(DialogInterface dialog, int which) {
        // Only reads the settings code; the click has no further effect
        int cd = SettingsNewActivity.SettingsFragment.DEFAULT_CODE;
    }
}
