/*
 * Grants or removes a user's admin role in a room: setAdmin builds the request, sends it on the
 * calling thread, and reports the result code to the callback with no payload.
 */
package app.request;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import callback.UpdateCallback;

public final class SetAdminRequest extends ApiRequest {

    private SetAdminRequest(String roomKey, String targetUser, boolean isAdmin) {
        super(true, true);
        RoomDataManager.requireSession();
        request.putString("f", "l");
        request.putString("k", roomKey);
        request.putString("t", targetUser);
        // A true flag sends gt=1, and false sends gt=0.
        request.putInt(isAdmin ? 1 : 0, "gt");
        request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void setAdmin(String roomKey, String targetUser, boolean newAdmin, UpdateCallback callback) {
        try {
            SetAdminRequest req = new SetAdminRequest(roomKey, targetUser, newAdmin);
            final int result = req.getJSONResult();
            callback.onUpdate(result, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/set_admin";
    }
}
