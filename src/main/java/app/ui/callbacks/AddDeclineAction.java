/*
 * Carries the request data the decline button needs, captured when the add-contact request dialog
 * is built. On a click it passes it unchanged to ChatRoomController.sendAddDecline.
 */
package app.ui.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import live.alohanow.ChatRoomController;

/**
 * Decline button of the add-contact request dialog.
 */
public final class AddDeclineAction implements View.OnClickListener {
	private final ChatRoomController controller;
	private final long ts;
	private final String userId;
	private final String hi;
	private final AlertDialog dialog;

	public AddDeclineAction(ChatRoomController controller, long ts, String userId, String hi, AlertDialog dialog) {
		this.controller = controller;
		this.ts = ts;
		this.userId = userId;
		this.hi = hi;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The same data as the accept button, minus the activity, because the decline handler
		// takes none.
		ChatRoomController.sendAddDecline(this.controller, this.ts, this.userId, this.hi, this.dialog);
	}
}
