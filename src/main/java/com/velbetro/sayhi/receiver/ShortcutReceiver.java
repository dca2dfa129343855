/*
 * Shows a short, vertically centred toast confirming that a home-screen shortcut was created when
 * the shortcut_created broadcast arrives. Any other action is ignored.
 */
package com.velbetro.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import live.alohanow.R;

public class ShortcutReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			if (intent.getAction().equals("shortcut_created")) {
				final Toast msg = Toast.makeText(context, R.string.shortcut_created, Toast.LENGTH_SHORT);
				// CENTER_VERTICAL with zero offsets places the toast in the middle of the screen
				// instead of the default position.
				msg.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
				msg.show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
}
