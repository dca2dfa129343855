/*
 * Builds the request that removes a follow, with the caller's user key in "k", the followed user
 * id in "t" and the current time in "ts", and DialogTaskRunnable sends it in mode 0.
 */
package app.request;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

public final class RemoveFollowRequest extends ApiRequest {

    public RemoveFollowRequest(String myUserKey, String followedUserId) {
        super(true, true);
        request.putString("k", myUserKey);
        RoomDataManager.requireSession();
        request.putString("f", "l");
        request.putString("t", followedUserId);
        request.putLong(System.currentTimeMillis(), "ts");
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/remove_follow";
    }
}
