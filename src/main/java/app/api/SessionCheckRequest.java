package app.api;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import com.velbetro.sayhi.ContactManager;

import java.net.URLEncoder;

import app.chatutil.ServerUrls;

public final class SessionCheckRequest extends ApiRequest {
    /**
     * kind is appended raw, while sessionId is URL-encoded. vts carries the server clock in
     * milliseconds.
     */
    public SessionCheckRequest(String sessionId, String kind) {
        super(true, true);
        try {
            request.addParam("gt", "rsc");
            StringBuilder sb = new StringBuilder();
            sb.append("k=");
            sb.append(kind);
            sb.append("&");
            sb.append("d=");
            sb.append(URLEncoder.encode(sessionId, "UTF-8"));
            sb.append("&");
            long serverTime = ContactManager.getInstance().getServerTimeMillis();
            sb.append("vts=");
            sb.append(serverTime);
            String requestParams = EncryptedRequest.encryptParam(sb.toString());
            request.addParam("ed", requestParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return androidx.core.content.a_2.g(new StringBuilder(), ServerUrls.apiUrl, "sop");
    }
}
