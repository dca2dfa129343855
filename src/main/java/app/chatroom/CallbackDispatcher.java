/*
 * Update callback that sends a result to one of two static handlers, chosen by type. Type 0 passes
 * the code and object to BaseChatRoomActivity.onPasswordResult along with a RoomListCache. Any
 * other type passes the code and a string to ChatRoomController.onSlotCleared.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.ChatRoomController;

import app.request.MyRoomListRequest.RoomListCache;
import callback.UpdateCallback;

public final class CallbackDispatcher implements UpdateCallback {

	public final int type;

	public final Object target;
	public final Object data;

	public CallbackDispatcher(int type, Object target, Object data) {
		this.type = type;
		this.target = target;
		this.data = data;
	}

	// UpdateCallback implementation
	@Override
	public final void onUpdate(int code, Object obj) {
		switch(type) {
			default:
				// obj is dropped on this branch, so only the code reaches the handler.
				ChatRoomController.onSlotCleared(code, (ChatRoomController) target, (String) data);
				return;
			case 0:
				BaseChatRoomActivity.onPasswordResult((BaseChatRoomActivity) target, (RoomListCache) data, code, obj);
		}
	}
}
