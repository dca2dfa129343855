/*
 * Leaves the room screen whenever its dialog is cancelled, for example by back press or outside
 * touch, instead of returning the user to that screen.
 */
package app.chatroom;

import android.content.DialogInterface;

import com.dorraro.voice.BaseChatRoomActivity;

/** Finishes the activity when the dialog is cancelled. */
public final class ChatRoomCancelListener
implements DialogInterface.OnCancelListener {

	public final BaseChatRoomActivity activity;

	public ChatRoomCancelListener(BaseChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		int nones = BaseChatRoomActivity.STATE_NONE;
		activity.finish();
	}
}
