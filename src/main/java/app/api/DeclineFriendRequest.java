/*
 * Sends a friend-request decline in the background once a connectivity check passes. send decides
 * which check applies, then queues construction and getJSONResult on the shared executor, ignoring
 * the result and printing any error. The form holds the session, the URL-encoded peer id, the gt
 * value under its own key and the app params.
 */
package app.api;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import util.StringUtils;

import app.chatutil.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class DeclineFriendRequest extends ApiRequest {
    private DeclineFriendRequest(int gt, Context context, String sessionId, String sTmpSession) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        // Passing a temporary session both puts it in "s" and, further down, switches to
        // encryptPayload with the added "A" entry.
        sb.append(sTmpSession != null ? sTmpSession : RequestSession.sSessionId);
        sb.append("&");
        sb.append("d=");
        sb.append(URLEncoder.encode(sessionId, "UTF-8"));
        sb.append("&");
        sb.append("gt=");
        sb.append(gt);
        sb.append("&");
        AppUtils.appendAppParams(context, sb);
        if (sTmpSession == null) {
            request.setPayload(EncryptedRequest.encryptParam(sb.toString()));
            return;
        }
        String encrypted = EncryptedRequest.encryptPayload(sb.toString());
        request.setPayload(encrypted);
        request.putInt(1, "A");
    }

    public static void send(final int gt, Context activity, final String sessionId, final String sTmpSession) {
        boolean ok;
        if (sTmpSession == null) {
            // Without a temporary session the stricter RequestSession.checkConnectivity is used;
            // otherwise only plain network presence is tested. Either way a failed check silently
            // skips the request.
            ok = RequestSession.checkConnectivity(activity, null);
        } else {
            ok = AppUtils.isNetworkConnected(activity);
        }
        if (ok) {
            AccountSession.executor.execute(() -> {
                try {
                    DeclineFriendRequest declineFriendRequest = new DeclineFriendRequest(gt, activity, sessionId, sTmpSession);
                    declineFriendRequest.getJSONResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/frienddecline";
    }
}
