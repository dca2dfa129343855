/*
 * Runnable that sends a room background change on a worker thread. It builds an UpdateRequest
 * carrying only the room key and the background value, clears the cached room info when the server
 * returns 0, then passes the result code to the callback.
 */
package app.request;

import callback.UpdateCallback;

public final class BackgroundUpdateTask implements Runnable {
    public final String roomId;
    public final String background;
    public final UpdateCallback callback;

    public BackgroundUpdateTask(String roomId, String background, UpdateCallback callback) {
        this.roomId = roomId;
        this.background = background;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String roomId = this.roomId;
        String background = this.background;
        UpdateCallback callback = this.callback;
        try {
            int result = new UpdateRequest(roomId, null, null, null, null, -1, null, null, null, background).getJSONResult();
            if (result == 0) {
                RoomInfoRequest.clearCache(roomId);
            }
            callback.onUpdate(result, null);
        } catch (Exception e) {
            // An exception from the request is only printed, so the callback is not called in that
            // case.
            e.printStackTrace();
        }
    }
}
