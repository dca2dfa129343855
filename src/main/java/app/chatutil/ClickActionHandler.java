/*
 * Dispatches a view click by kind: kind 0 sends the input text of a
 * BubbleChatActivity.ChatFragment target, and any other kind dismisses the target as an
 * AlertDialog.
 */
package app.chatutil;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.velbetro.sayhi.BubbleChatActivity;
import com.velbetro.sayhi.ChatActivity;

public final class ClickActionHandler implements View.OnClickListener {

	public final int kind;
	public final Object target;

	public ClickActionHandler(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onClick(View v) {
		// The target's type must match kind, since a mismatch only shows up as a
		// ClassCastException when the view is clicked.
		switch (kind) {
			case 0:
				BubbleChatActivity.ChatFragment.sendInputText((BubbleChatActivity.ChatFragment)target);
				break;
			default:
				AppCompatDialog dialog = (AlertDialog)target;
				String[] strArr = ChatActivity.HISTORY_PROJECTION;
				dialog.dismiss();
				break;
		}
	}
}
