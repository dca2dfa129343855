/*
 * Click listener that dismisses the held AlertDialog, whichever view was clicked.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener implements View.OnClickListener {

	public final AlertDialog dialog;

	public DialogDismissClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View view) {
		this.dialog.dismiss();
	}
}
