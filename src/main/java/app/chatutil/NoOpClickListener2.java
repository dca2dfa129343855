/*
 * Dialog click listener that takes no action for any button or item index.
 */
package app.chatutil;

import android.content.DialogInterface;

import com.velbetro.sayhi.SettingsNewActivity;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {



    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int code = SettingsNewActivity.DEFAULT_CODE;
    }
}
