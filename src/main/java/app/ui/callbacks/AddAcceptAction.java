/*
 * Carries the data the accept button needs, captured when the add-contact request dialog is built.
 * On a click it passes all of it unchanged to ChatRoomController.sendAddAccept, which does the
 * accepting.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.ChatRoomController;

/**
 * Accept button of the add-contact request dialog.
 */
public final class AddAcceptAction implements View.OnClickListener {
	private final ChatRoomController controller;
	private final long ts;
	private final String userId;
	private final String hi;
	private final AlertDialog dialog;
	private final Activity activity;

	public AddAcceptAction(ChatRoomController controller, long ts, String userId, String hi, AlertDialog dialog, Activity activity) {
		this.controller = controller;
		this.ts = ts;
		this.userId = userId;
		this.hi = hi;
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Unlike the decline button, the activity goes along as well, since the static accept
		// handler takes one.
		ChatRoomController.sendAddAccept(this.controller, this.ts, this.userId, this.hi, this.dialog, this.activity);
	}
}
