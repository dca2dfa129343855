/*
 * Sends a friend-call end notice on the caller's thread, choosing session and encryption by login
 * state. send always passes the current temporary session id, but the constructor uses it only
 * when not logged in. The result code is ignored and errors are only printed.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import app.chatutil.ServerUrls;

public final class EndFriendRequest extends ApiRequest {
    private EndFriendRequest(Context context, String sessionId, String targetId, boolean push, String tmpSessionId) {
        super(false, true);
        StringBuilder sb = new StringBuilder();
        boolean loggedIn = AccountSession.isLoggedIn();
        sb.append("s=");
        // Neither the id nor the target is URL-encoded. When logged in this uses the regular id
        // with encryptParam; otherwise it uses the temporary id with encryptPayload and the "A"
        // entry.
        sb.append(loggedIn ? RequestSession.sSessionId : tmpSessionId).append("&d=").append(sessionId).append("&t=");
        sb.append(targetId);
        sb.append("&");
        if (push) {
            sb.append("push=true&");
        }
        AppUtils.appendAppParams(context, sb);
        if (loggedIn) {
            request.setPayload(EncryptedRequest.encryptParam(sb.toString()));
        } else {
            request.setPayload(EncryptedRequest.encryptPayload(sb.toString()));
            request.putInt(1, "A");
        }
    }

    public static void send(Activity activity, final String sessionId, String targetId, final boolean push) {
        try {
            new EndFriendRequest(activity, sessionId, targetId, push, RequestSession.sTmpSessionId).getJSONResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/friendend";
    }
}
