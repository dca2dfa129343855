/*
 * Long-press handler for a ScreenPasswordActivity. It returns false, so the long click is not
 * consumed and other handling still runs.
 */
package com.velbetro.sayhi;

import android.view.View;

/**
 * Clears the password field on long press.
 */
final class ClearTextOnLongClickListener implements View.OnLongClickListener {

	final ScreenPasswordActivity passwordScreen;

	ClearTextOnLongClickListener(ScreenPasswordActivity screenPasswordActivity) {
		this.passwordScreen = screenPasswordActivity;
	}

	@Override
	public final boolean onLongClick(View v) {
		ScreenPasswordActivity.getPasswordField(this.passwordScreen).setText("");
		return false;
	}

}
