/*
 * Update callback used on the room list screen that calls BaseChatRoomActivity.openRoom for the
 * stored room id.
 */
package app.chatroom;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BaseChatRoomListActivity;

import callback.UpdateCallback;

/** Opens the given room when the update arrives. */
public final class ChatRoomListUpdater implements UpdateCallback {

	public final BaseChatRoomListActivity activity;
	public final String roomId;

	public ChatRoomListUpdater(BaseChatRoomListActivity activity, String rid) {
		this.activity = activity;
		this.roomId = rid;
	}

	@Override
	public final void onUpdate(int status, Object data) {
		BaseChatRoomListActivity activity = this.activity;
		// The room is opened for every status that arrives, including failure codes, always with
		// the same fixed trailing arguments.
		BaseChatRoomActivity.openRoom(activity, this.roomId, "", false, false);
	}
}
