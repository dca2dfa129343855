/*
 * Runnable that sends a password change for one room through the two-argument UpdateRequest, which
 * turns a null password into an empty one. It gives the callback the result code with no payload.
 * Unlike ProfileUpdateTask, it leaves the cached room info alone.
 */
package app.request;

import callback.UpdateCallback;

public final class PasswordChangeTask implements Runnable {
    public final String roomId;
    public final String password;
    public final UpdateCallback callback;

    public PasswordChangeTask(String roomId, String password, UpdateCallback callback) {
        this.roomId = roomId;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String roomId = this.roomId;
        String password = this.password;
        UpdateCallback callback = this.callback;
        try {
            callback.onUpdate(new UpdateRequest(roomId, password).getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
