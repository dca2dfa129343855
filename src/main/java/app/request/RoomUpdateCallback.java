/*
 * Callback that ignores the result it is given and, while a user is logged in, asks the room list
 * cache to refresh.
 */
package app.request;

import callback.UpdateCallback;

import app.chatroom.RoomDataManager;

public final class RoomUpdateCallback implements UpdateCallback {
    public final MyRoomListRequest.RoomListCache listener;

    public RoomUpdateCallback(MyRoomListRequest.RoomListCache listener) {
        this.listener = listener;
    }

    @Override
    public final void onUpdate(int action, Object obj) {
        MyRoomListRequest.RoomListCache listener = this.listener;
        // getClass() throws NullPointerException here if the listener is null.
        listener.getClass();
        if (RoomDataManager.isLoggedIn()) {
            listener.refresh();
        }
    }
}
