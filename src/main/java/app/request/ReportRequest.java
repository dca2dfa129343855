/*
 * Builds a report about a target user, optionally tied to a room, that carries the report type,
 * the device language and an optional reason and detail text, and ReportRunnable constructs and
 * sends it on a worker thread.
 */
package app.request;

import android.text.TextUtils;

import app.chatroom.RoomDataManager;

import com.melrabex.chatroulette.request.ApiRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public final class ReportRequest extends ApiRequest {

    private static final String PARAMETER_REASON = "rea";

    public ReportRequest(int reportType, String roomKey, String targetUser, String reason, String detail) {
        super(true, true);

        // An empty or null room key leaves "k" out, so a report can be sent without a room.
        if (!TextUtils.isEmpty(roomKey)) {
            request.putString("k", roomKey);
        }
        request.putString("t", targetUser);
        request.putInt(reportType, "gt");
        RoomDataManager.requireSession();
        request.putString("f", "l");
        request.putString("lan", Locale.getDefault().getLanguage());
        request.putLong(System.currentTimeMillis(), "ts");

        if (!TextUtils.isEmpty(reason)) {
            try {
                // Free text is form-URL-encoded as UTF-8 before it is stored, so "bad words!"
                // becomes "bad+words%21"; if encoding throws, the field is left out and the report
                // is still built.
                reason = URLEncoder.encode(reason, "UTF-8");
                request.putString(PARAMETER_REASON, reason);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(detail)) {
            try {
                detail = URLEncoder.encode(detail, "UTF-8");
                request.putString("wd", detail);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    protected final String getRequestURL() {
        return "https://api.example/chatroom/report";
    }
}
