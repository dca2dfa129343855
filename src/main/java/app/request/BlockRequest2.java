/*
 * Builds the block request for a user, and blockUser either reports 19235 on the caller's thread
 * when there is no network or queues a BlockRequestRunnable on the shared worker pool, which
 * constructs this request, sends it and passes the result code and request to the callback.
 */
package app.request;

import android.content.Context;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import callback.UpdateCallback;

import app.chatutil.ServerUrls;

import app.billing.AppUtils;

public final class BlockRequest2 extends ApiRequest {
    public BlockRequest2(String blockedUserId, boolean isBlock, boolean isGroup) {
        super(true, true);
        RoomDataManager.requireSession();
        request.putString("f", "l");
        request.putString("k", blockedUserId);
        // isBlock and isGroup become the "gt" and "block" flags, and a false flag leaves its key
        // out rather than sending 0.
        if (isBlock) request.putInt(1, "gt");
        if (isGroup) request.putInt(1, "block");

        request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void blockUser(Context context, String blockedUserId, final boolean isBlock, final boolean isGroup, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, null);
            return;
        }

        ServerUrls.workerPool.execute(new BlockRequestRunnable(blockedUserId, isBlock, isGroup, callback));
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/gr";
    }
}
