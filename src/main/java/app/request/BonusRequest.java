/*
 * Requests a bonus from the server, tagged with the local calendar day. claimBonus is the
 * asynchronous entry point: it checks connectivity and login, then queues a DelayedRoomRunnable
 * with the type and callback on the worker pool. requestBonus is the blocking path: it builds the
 * request, sends it, and passes the result code and the whole response object to the callback.
 */
package app.request;

import callback.UpdateCallback;

import android.content.Context;

import app.billing.AppUtils;
import app.chatroom.DelayedRoomRunnable;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;
import com.velbetro.sayhi.ChatManager;

import java.util.TimeZone;

public final class BonusRequest extends ApiRequest {
    private BonusRequest(int type) {
        super(true, true);
        // Only types 1, 2 and 3 add a d parameter; any other value sends the request without one.
        if (type == 1) {
            this.request.putInt(1, "d");
        } else if (type == 2) {
            this.request.putInt(2, "d");
        } else if (type == 3) {
            this.request.putInt(3, "d");
        }

        RequestParams request = this.request;

        long currentTime;
        try {
            // Server time is preferred, and a zero result or any exception falls back to the
            // device clock.
            currentTime = ChatManager.getServerTimeMillis();
            if(currentTime == 0) {
                currentTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            currentTime = System.currentTimeMillis();
        }

        double offsetHours = TimeZone.getDefault().getOffset(currentTime) / 3600000.0;

        // days since epoch in the local time zone
        double days = (currentTime + offsetHours * 60.0 * 60.0 * 1000.0) / (24.0 * 60.0 * 60.0 * 1000.0);
        // The zone offset is added before dividing by a day's length, so the count rolls over at
        // local midnight. At 79,200,000 ms (22:00 UTC on day 0) with a +3 h offset, (79,200,000 +
        // 10,800,000) / 86,400,000 = 1.04, which truncates to day 1.
        request.putLong((long) days, "day");

        RequestParams request2 = this.request;
        RoomDataManager.requireSession();
        request2.putString("f", "l");
        this.request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void requestBonus(int taskId, UpdateCallback callback) {
        try {
            BonusRequest request = new BonusRequest(taskId);
            // This sends the request on the calling thread. An exception during construction or
            // sending is printed, and the callback is not called.
            callback.onUpdate(request.getJSONResult(), request.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void claimBonus(int type, Context context, UpdateCallback callback) {
        // When offline, the callback gets 19235, and a logged-out user gets 103; neither case
        // sends any request.
        if(!AppUtils.isNetworkConnected(context)) {
            callback.onUpdate(19235, null);
            return;
        }
        if (RoomDataManager.isLoggedIn()) {
            ServerUrls.workerPool.execute(new DelayedRoomRunnable(type, callback));
        } else {
            callback.onUpdate(103, null);
        }
    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/bonus";
    }
}
