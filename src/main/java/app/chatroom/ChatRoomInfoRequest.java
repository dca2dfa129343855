/*
 * ApiRequest for a chat room's info, built from the current session id and the room id given to
 * the constructor.
 */
package app.chatroom;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;

final class ChatRoomInfoRequest extends ApiRequest {

	final String roomId;

	ChatRoomInfoRequest(String rid) {
		super(false, true);
		this.roomId = rid;
	}

	@Override
	protected final String getRequestURL() {
		String sid = RequestSession.sSessionId;
		// sid is read before requireSession runs, so the URL uses the value from before that call.
		RoomDataManager.requireSession();
		return "https://rooms.example/chatroom/gu?" + "s=" + sid + "&f=l" + "&d=" + roomId;
	}
}
