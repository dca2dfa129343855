package app.chatroom;

/**
 * The room screen the controller talks to (BaseChatRoomActivity); the controller casts it back to
 * the activity for every call.
 */
public interface RoomEvent {
}
