/*
 * Click listener whose action depends on the type code. Type 0 dismisses the AlertDialog held in
 * element. Any other value applies the selected effect on a RoomEffectPreviewActivity.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.RoomEffectPreviewActivity;

public final class ActionClickListener
implements View.OnClickListener {

	public final int type;
	public final Object element;

	public ActionClickListener(Object element, int type) {
		this.type = type;
		this.element = element;
	}

	@Override
	public final void onClick(View view) {
		Object element = this.element;
		// element is cast inside each branch, so the type given to the constructor must match the
		// object's class, or the click throws ClassCastException.
		switch (type) {
			default:
				RoomEffectPreviewActivity.applySelectedEffect((RoomEffectPreviewActivity) element);
				return;
			case 0:
				AlertDialog dialog = (AlertDialog) element;
				int nones = BaseChatRoomActivity.STATE_NONE;
				dialog.dismiss();
		}
	}
}
