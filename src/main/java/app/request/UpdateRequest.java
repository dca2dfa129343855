/*
 * Builds room update requests and provides entry points that send them. The two-argument
 * constructor targets the password, and the ten-argument one sets any subset of profile fields.
 * The two-flag constructor gives updateField an empty request to fill. updateField sends on the
 * caller's thread, while update checks connectivity and queues a BackgroundUpdateTask on the
 * worker pool.
 */
package app.request;

import callback.UpdateCallback;

import android.content.Context;
import android.text.TextUtils;

import app.billing.AppUtils;
import app.chatroom.RoomDataManager;
import app.chatutil.ServerUrls;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class UpdateRequest extends ApiRequest {
    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/update";
    }

    public UpdateRequest(String roomId, String pwd) {
        super(true, true);
        RequestParams request = this.request;
        RoomDataManager.requireSession();
        request.putString("f", "l");
        this.request.putString("k", roomId);
        RequestParams requestParams = this.request;
        if (pwd == null) {
            // A null password is sent as an empty pwd, so the pwd parameter is always present.
            pwd = "";
        }
        requestParams.putString("pwd", pwd);
        this.request.putLong(System.currentTimeMillis(), "ts");
    }

    public static void updateField(String roomId, String field, String value, UpdateCallback callback) {
        try {
            // updateField builds its own parameters: the l flag, the room key, and one
            // caller-named field whose value is URL-encoded as UTF-8, so "a&b" goes out as
            // "a%26b".
            UpdateRequest updater = new UpdateRequest(true, true);
            RequestParams request = updater.request;
            RoomDataManager.requireSession();
            request.putString("f", "l");
            updater.request.putString("k", roomId);
            try {
                // A null value makes URLEncoder.encode throw NullPointerException. The outer catch
                // prints it, and the callback is not called.
                updater.request.putString(field, URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The request is sent here and blocks the calling thread until the result code is
            // known.
            callback.onUpdate(updater.getJSONResult(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void update(Context context, String roomId, String background, UpdateCallback callback) {
        if (!AppUtils.isNetworkConnected(context)) {
            // When offline, the callback gets 19235 and nothing is queued.
            callback.onUpdate(19235, null);
            return;
        }
        ServerUrls.workerPool.execute(new BackgroundUpdateTask(roomId, background, callback));
    }

    public UpdateRequest(String roomId, String name, String img, String country, String lang, int genre, String tag, String status, double[] loc, String background) {
        super(true, true);
        RequestParams request = this.request;
        RoomDataManager.requireSession();
        request.putString("f", "l");
        this.request.putString("k", roomId);
        // Each field has its own test. Country and language must be non-empty, and genre must be 0
        // or more, so -1 leaves g out. Tag, status and name only need to be non-null, so an empty
        // string is still sent.
        if (!TextUtils.isEmpty(country)) {
            try {
                this.request.putString("c", URLEncoder.encode(country, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(lang)) {
            // Language, image and background are sent as given, without URL encoding.
            this.request.putString("lan", lang);
        }
        if (genre >= 0) {
            this.request.putInt(genre, "g");
        }
        if (tag != null) {
            try {
                this.request.putString("tag", URLEncoder.encode(tag, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (status != null) {
            try {
                this.request.putString("sm", URLEncoder.encode(status, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (name != null) {
            try {
                this.request.putString("n", URLEncoder.encode(name, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        if (img != null) {
            this.request.putString("img", img);
        }
        if (loc != null) {
            // The location needs at least two elements and is sent as its first two values joined
            // by a comma, so {1.5, 2.0} becomes 1.5,2.0. Any further elements are ignored.
            this.request.putString("lc", loc[0] + "," + loc[1]);
        }
        if (background != null) {
            this.request.putString("bg", background);
        }
    }

    /**
     * updateField uses this constructor to start from an empty parameter set.
     */
    public UpdateRequest(boolean put, boolean gzip) {
        super(put, gzip);
    }
}
