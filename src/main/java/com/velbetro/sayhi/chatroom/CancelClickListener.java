/*
 * A dialog click listener whose onClick does nothing, for buttons needing no action.
 */
package com.velbetro.sayhi.chatroom;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {

	public CancelClickListener() {}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
