/*
 * Builds an "rsc" request carrying a kind, a URL-encoded session id and the server time. These are
 * encrypted into "ed" and posted to the shared path.
 */
package app.api;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import com.velbetro.sayhi.ChatManager;

import java.net.URLEncoder;

import app.chatutil.ServerUrls;

public final class SessionCheckRequest extends ApiRequest {
    public SessionCheckRequest(String sessionId, String kind) {
        super(true, true);
        try {
            request.putString("gt", "rsc");
            StringBuilder sb = new StringBuilder();
            sb.append("k=");
            // kind is appended as given while the id is URL-encoded, so kind should not contain
            // "&" or "=".
            sb.append(kind);
            sb.append("&");
            sb.append("d=");
            sb.append(URLEncoder.encode(sessionId, "UTF-8"));
            sb.append("&");
            long serverTime = ChatManager.getInstance().getServerTimeMillis();
            sb.append("vts=");
            sb.append(serverTime);
            String requestParams = EncryptedRequest.encryptParam(sb.toString());
            request.putString("ed", requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.apiUrl + "sop";
    }
}
