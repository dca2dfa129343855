/*
 * Builds a "crw" request whose encrypted body carries a data id, a point count, the URL-encoded
 * email and the current server time. Any exception during building is printed and swallowed. If
 * that happens before the last put, the request has no "ed" entry.
 */
package app.api;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import com.velbetro.sayhi.ChatManager;

import java.net.URLEncoder;

import app.chatutil.ServerUrls;

public final class ReportRequest extends ApiRequest {
    public ReportRequest(int dataId, long points, String email) {
        super(true, true);
        try {
            request.putString("gt", "crw");
            StringBuilder sb = new StringBuilder();
            sb.append("d=");
            sb.append(dataId);
            sb.append("&");
            sb.append("pts=");
            sb.append(points);
            sb.append("&");
            sb.append("em=");
            sb.append(URLEncoder.encode(email, "UTF-8"));
            sb.append("&");
            // vts comes from ChatManager's server time, not the device clock.
            long serverTime = ChatManager.getInstance().getServerTimeMillis();
            sb.append("vts=");
            sb.append(serverTime);
            String payload = EncryptedRequest.encryptParam(sb.toString());
            request.putString("ed", payload);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.apiUrl + "sop";
    }
}
