/*
 * Fetches the user's own room list page by page and keeps it in a process-wide LiveData cache.
 * RoomListCache.refresh runs once on creation and again from getInstance after a failed load, and
 * it starts loadRooms on the worker pool. loadRooms sends MyRoomListRequest pages, each parsed and
 * ordered by getRoomList, until a short page arrives, then posts the full list or marks an error;
 * the loading flag keeps two loads from running at once.
 */
package app.request;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;
import com.velbetro.sayhi.AccountSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import model.RoomInfo;

import org.json.JSONArray;
import org.json.JSONException;


import app.chatutil.ServerUrls;

import app.billing.AppUtils;

public final class MyRoomListRequest extends ApiRequest {

    public MyRoomListRequest(int pageIndex) {
        super(true, true);
        request.putString("f", "l");
        // "of" is sent only for non-zero indexes, so the first page (index 0) sends no offset.
        if (pageIndex > 0) {
            request.putInt(pageIndex, "of");
        }
        request.putLong(System.currentTimeMillis(), "ts");
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/myl";
    }

    public final List<RoomInfo> getRoomList(Context context) throws JSONException {
        // Returns null when "r" is non-zero, and loadRooms treats that as a failure of the whole
        // load.
        if (response.getInt("r") == 0) {
            JSONArray data = response.getJSONArray("d");
            ArrayList<RoomInfo> result = new ArrayList<>(data.length() + 1);
            for (int i = 0; i < data.length(); i++) {
                result.add(new RoomInfo(context, data.getJSONObject(i)));
            }

            // Position of each room id in the server's ordering
            JSONArray roomLastList = response.getJSONArray("l");
            HashMap<String, Integer> orderMap = new HashMap<>();
            for (int i = 0; i < roomLastList.length(); i++) {
                orderMap.put(roomLastList.getString(i), i);
            }
            // Rooms are sorted with a comparator built from orderMap, the index of each id in the
            // "l" array; with l = [b, a], room b maps to 0 and room a maps to 1.
            Collections.sort(result, new UnreadCountComparator(orderMap));
            return result;
        } else return null;
    }

    public static final class RoomListCache {

        /**
         * The single shared instance, created lazily under the class lock in getInstance.
         */
        private static RoomListCache instance;

        private final MutableLiveData<ArrayList<RoomInfo>> rooms;
        private final Context appContext;
        /**
         * Set when the last load failed (offline, non-zero result, null list or JSON error), so
         * that getInstance retries.
         */
        private boolean hasError;
        /**
         * True while a load is queued or running; it is cleared at the end of loadRooms and on the
         * offline early return.
         */
        private boolean loading;

        private RoomListCache(Context context) {
            rooms = new MutableLiveData<>();
            // Only the application context is kept, so the long-lived singleton holds no reference
            // to the caller's context.
            appContext = context.getApplicationContext();
            hasError = false;
            loading = false;
            refresh();
        }

        public synchronized static RoomListCache getInstance(Context context) {
            if (instance == null) instance = new RoomListCache(context);
            // A failed earlier load is retried on every lookup, so callers need not start recovery
            // themselves.
            if (instance.hasError) instance.refresh();
            return instance;
        }

        public MutableLiveData<ArrayList<RoomInfo>> getRooms() {
            return rooms;
        }

        /**
         * Scans the last posted list; before the first successful load the value is null and this
         * returns false.
         */
        public boolean hasRoom(String roomId) {
            ArrayList<RoomInfo> list = rooms.getValue();
            if (list != null) {
                for (RoomInfo roomInfo : list) {
                    if (roomInfo.roomId.equals(roomId)) return true;
                }
            }
            return false;
        }

        public void refresh() {
            if (RoomDataManager.isLoggedIn()) {
                if (loading) return;
                loading = true;
                if (!AppUtils.isNetworkConnected(appContext)) {
                    loading = false;
                    hasError = true;
                    return;
                }
                ServerUrls.workerPool.execute(() -> loadRooms(this));
            }else {
                // The session provider hands the callback on to the chat service
                RoomDataManager.getSessionProvider();
                RoomUpdateCallback callback = new RoomUpdateCallback(this);
                AccountSession.enqueue(() -> callback.onUpdate(0, null));
            }


        }

        public static void loadRooms(RoomListCache cache) {
            final Context ctx = cache.appContext;
            ArrayList<RoomInfo> result = new ArrayList<>();
            // Fetch pages; any failure discards the whole list
            while (true) {
                RoomDataManager.requireSession();
                // The offset is the number of rooms gathered so far, so after a first full page of
                // 20 the next request sends of=20.
                MyRoomListRequest request = new MyRoomListRequest(result.size());
                boolean nextPage;
                final int error = request.getJSONResult();
                if (error != 0) {
                    result = null;
                    break;
                }
                try {
                    List<RoomInfo> thisList = request.getRoomList(ctx);
                    if (thisList == null) {
                        result = null;
                        break;
                    }
                    // A page shorter than 20 ends the loop. Pages of 20 then 7 take two requests
                    // and give 27 rooms, while exactly 20 rooms need a third request that returns
                    // an empty page.
                    nextPage = request.response.getInt("r") == 0 && thisList.size() >= 20;
                    result.addAll(thisList);
                } catch (JSONException error2) {
                    error2.printStackTrace();
                    result = null;
                    break;
                }
                if (!nextPage) break;
            }
            if (result == null) {
                cache.hasError = true;
            } else {
                cache.hasError = false;
                // postValue is used because this runs on a worker thread and LiveData's setValue
                // must be called on the main thread.
                cache.rooms.postValue(result);
            }
            // Cleared last, after the result or error is recorded, so that a new refresh can
            // start.
            cache.loading = false;
        }
    }
}
