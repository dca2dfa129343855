/*
 * Update callback that passes the flag and RoomListCache captured at construction to
 * BaseChatRoomActivity.onFollowToggled, together with the arriving status. The handler therefore
 * sees the values from when the callback was created; the data object is ignored.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;

import app.request.MyRoomListRequest.RoomListCache;
import callback.UpdateCallback;

public final class ChatRoomUpdateHandler implements UpdateCallback {

	public final BaseChatRoomActivity activity;
	public final boolean flag;
	public final RoomListCache listener;

	public ChatRoomUpdateHandler(BaseChatRoomActivity activity, boolean flag, RoomListCache listener) {
		this.activity = activity;
		this.flag = flag;
		this.listener = listener;
	}

	@Override
	public final void onUpdate(int status, Object data) { BaseChatRoomActivity.onFollowToggled(activity, flag, listener, status); }
}
