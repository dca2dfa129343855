/*
 * Follows or unfollows a room. follow checks connectivity and queues a FollowTask on the worker
 * pool, which builds this request and sends it.
 */
package app.request;

import callback.UpdateCallback;

import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.ApiRequest;

public final class FollowRequest extends ApiRequest {
    private final boolean follow;

    @Override
    protected final String getRequestURL() {
        // The flag chooses the last path segment of the endpoint: follow when true, unfollow when
        // false.
        String op = "unfollow";
        if (this.follow) {
            op = "follow";
        }
        return "https://api.example/chatroom/".concat(op);
    }

    public FollowRequest(String roomId, boolean follow) {
        // This constructor does not call RoomDataManager.requireSession itself; FollowTask calls
        // it just before constructing the request.
        super(true, true);
        this.follow = follow;
        this.request.putString("k", roomId);
        this.request.putString("f", "l");
        this.request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void follow(Context context, String roomId, boolean follow, UpdateCallback callback) {
        if(!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, null);
            return;
        }
        ServerUrls.workerPool.execute(new FollowTask(roomId, follow, callback));
    }
}
