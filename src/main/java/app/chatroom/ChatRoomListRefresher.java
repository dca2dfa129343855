/*
 * Update callback that forwards only the status to BaseChatRoomListActivity.onLoginResult for the
 * held list activity; the data object is dropped.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomListActivity;

import callback.UpdateCallback;

public final class ChatRoomListRefresher implements UpdateCallback {

	public final BaseChatRoomListActivity activity;

	public ChatRoomListRefresher(BaseChatRoomListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUpdate(int status, Object data) {
		BaseChatRoomListActivity.onLoginResult(activity, status);
	}
}
