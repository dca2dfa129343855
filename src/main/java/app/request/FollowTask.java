/*
 * Runnable queued by FollowRequest.follow. It calls RoomDataManager.requireSession, then sends a
 * FollowRequest and passes its result code to the callback with no payload.
 */
package app.request;

import callback.UpdateCallback;

import app.chatroom.RoomDataManager;

public final class FollowTask implements Runnable {
    public final String roomId;
    public final boolean follow;
    public final UpdateCallback callback;

    public FollowTask(String roomId, boolean follow, UpdateCallback callback) {
        this.roomId = roomId;
        this.follow = follow;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String roomId = this.roomId;
        boolean follow = this.follow;
        UpdateCallback callback = this.callback;
        try {
            RoomDataManager.requireSession();
            callback.onUpdate(new FollowRequest(roomId, follow).getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
