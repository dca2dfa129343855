/*
 * Runnable that BlockRequest.block queues on the worker pool. It sends a BlockRequest and, only
 * when the server answers 0, applies the same change to RoomDataManager before passing the result
 * code to the callback.
 */
package app.request;

import callback.UpdateCallback;

import app.chatroom.RoomDataManager;

public final class BlockTask implements Runnable {
    public final String roomId;
    public final String type;
    public final boolean enabled;
    public final UpdateCallback callback;

    public BlockTask(String roomId, String type, boolean enabled, UpdateCallback callback) {
        this.roomId = roomId;
        this.type = type;
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String roomId = this.roomId;
        String type = this.type;
        boolean enabled = this.enabled;
        UpdateCallback callback = this.callback;
        try {
            int result = new BlockRequest(roomId, type, enabled).getJSONResult();
            if (result == 0) {
                RoomDataManager.updateMember(roomId, type, enabled);
            }
            callback.onUpdate(result, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
