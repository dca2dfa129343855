/*
 * Click handler that calls ChatHelper.openBuyPoints for the held MatchFlipActivity, then dismisses
 * the held AlertDialog.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.MatchFlipActivity;

import com.velbetro.sayhi.ChatHelper;

public final class DialogDismissClickListener implements View.OnClickListener {
	private final AlertDialog dialog;
	private final MatchFlipActivity activity;

	public DialogDismissClickListener(MatchFlipActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		final MatchFlipActivity activity = this.activity;
		ChatHelper.openBuyPoints(activity);
		// Dismissal comes after the open call, so an exception from openBuyPoints leaves the
		// dialog showing.
		dialog.dismiss();
	}
}
