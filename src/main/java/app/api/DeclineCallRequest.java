/*
 * Sends a decline-call notice in the background, after a connectivity check that depends on which
 * session is in use. send picks the check, then on the shared executor builds the request and
 * calls getJSONResult, discarding the result code. Errors are only printed and no caller is told.
 * The constructor writes the session, the URL-encoded peer id, the gt value under "k" and the app
 * params, then encrypts them.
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

public final class DeclineCallRequest extends ApiRequest {
    private DeclineCallRequest(int gt, Context context, String sessionId, String sTmpSession) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        // A non-null temporary session overrides the regular id here, and below it also selects
        // encryptPayload plus the "A" entry instead of encryptParam.
        sb.append(sTmpSession != null ? sTmpSession : RequestSession.sSessionId);
        sb.append("&");
        sb.append("d=");
        sb.append(URLEncoder.encode(sessionId, "UTF-8"));
        sb.append("&");
        sb.append("k=");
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
            // The regular session is checked through RequestSession.checkConnectivity, and a
            // temporary one only through AppUtils.isNetworkConnected; a false result drops the
            // notice with no callback.
            ok = RequestSession.checkConnectivity(activity, null);
        } else {
            ok = AppUtils.isNetworkConnected(activity);
        }
        if (ok) {
            AccountSession.executor.execute(() -> {
                try {
                    DeclineCallRequest declineCallRequest = new DeclineCallRequest(gt, activity, sessionId, sTmpSession);
                    declineCallRequest.getJSONResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/decline";
    }
}
