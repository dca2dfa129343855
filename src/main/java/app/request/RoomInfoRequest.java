/*
 * Loads a room's detail and caches it in memory. loadRoomInfo answers from the cache at once,
 * reports 19235 when offline, or otherwise queues TaskRunnable mode 0, which calls fetchRoomInfo
 * on the worker pool. fetchRoomInfo sends the request, applies any icon config in the reply,
 * stores the result and calls back, and clearCache drops an entry so the next load goes to the
 * server.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import java.util.HashMap;

import callback.UpdateCallback;

import model.RoomDetail;

import app.chatutil.ServerUrls;

import app.billing.AppUtils;

public final class RoomInfoRequest extends ApiRequest {
    /**
     * Keyed by room id, or by RoomDataManager.currentIconKey when no id is given.
     */
    private static final HashMap<String, RoomDetail> roomInfoCache = new HashMap<>();

    public RoomInfoRequest(boolean l, boolean callback) {
        super(l, callback);
    }

    public static void fetchRoomInfo(UpdateCallback update, String roomId) {
        try {
            RoomInfoRequest request = new RoomInfoRequest(true, true);
            if (!TextUtils.isEmpty(roomId)) {
                // Without a room id, no "t" parameter is sent.
                request.request.putString("t", roomId);
            }
            request.request.putLong(System.currentTimeMillis(), "ts");
            RoomDataManager.requireSession();
            request.request.putString("f", "l");
            final int error = request.getJSONResult();
            RoomDetail info = null;
            // On success the entry is cached even when "r" is non-zero; in that case the stored
            // value is null, and loadRoomInfo treats it as a miss.
            if (error == 0) {
                if (request.response.getInt("r") == 0) {
                    info = new RoomDetail(request.response);
                }
                if (request.response.has("info")) {
                    // A bad "info" array is printed and ignored, so the room detail is still
                    // cached and returned.
                    try {
                        RoomDataManager.parseIconConfig(request.response.getJSONArray("info"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                synchronized (roomInfoCache) {
                    roomInfoCache.put(TextUtils.isEmpty(roomId) ? RoomDataManager.currentIconKey : roomId, info);
                }
            }
            // 413: hand back a bare entry for the requested room
            if (error == 413) {
                roomId = TextUtils.isEmpty(roomId) ? RoomDataManager.currentIconKey : roomId;
                long nextBant = request.response.optLong("bants");
                info = new RoomDetail(roomId);
            }
            // Other error codes pass a null detail; if anything before this line throws, the
            // callback is not called.
            update.onUpdate(error, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadRoomInfo(Context context, UpdateCallback update, String roomId) {
        final RoomDetail info;
        synchronized (roomInfoCache) {
            info = roomInfoCache.get(TextUtils.isEmpty(roomId) ? RoomDataManager.currentIconKey : roomId);
        }
        if (info != null) {
            // A cache hit calls back synchronously on the caller's thread with code 0, while a
            // miss calls back from a worker thread.
            update.onUpdate(0, info);
        } else {
            if (!AppUtils.isNetworkConnected(context)) {
                update.onUpdate(19235, null);
            } else {
                ServerUrls.workerPool.execute(new TaskRunnable(roomId, context, update, 0));
            }
        }
    }

    public static void clearCache(String roomId) {
        synchronized (roomInfoCache) {
            // An empty id also removes the entry stored under the current icon key, which matches
            // how fetchRoomInfo keys it.
            if (TextUtils.isEmpty(roomId)) roomInfoCache.remove(RoomDataManager.currentIconKey);
            roomInfoCache.remove(roomId);
        }
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/gp";
    }
}
