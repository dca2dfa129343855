/*
 * Builds the request that blocks or unblocks one member of a room, and queues it. block checks
 * connectivity on the caller's thread and hands a BlockTask to the shared worker pool, which
 * constructs and sends this request there.
 */
package app.request;

import callback.UpdateCallback;

import android.content.Context;

import app.billing.AppUtils;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;

public final class BlockRequest extends ApiRequest {
    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/block";
    }

    public BlockRequest(String room, String id, boolean value) {
        super(true, true);
        request.putString("k", room);
        request.putString("t", id);
        // The boolean is sent as d=1 for true and d=0 for false.
        request.putInt(value ? 1 : 0, "d");
        RequestParams request = this.request;
        RoomDataManager.requireSession();
        request.putString("f", "l");
        request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void block(Context context, String room, String id, boolean value, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            // When offline, the callback gets 19235 at once and nothing is queued.
            callback.onUpdate(19235, null);
            return;
        }
        ServerUrls.workerPool.execute(new BlockTask(room, id, value, callback));
    }
}
