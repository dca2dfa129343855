/*
 * Starts a call on the caller's thread and gives only the result code to the callback. The
 * constructor builds an encrypted form with the session, the peer id, a media flag, an optional
 * mute flag and an optional URL-encoded name. On success, a response that carries "pts" also makes
 * AccountSession update its stored server time if the new one is newer.
 */
package app.api;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import callback.UpdateCallback;

import util.StringUtils;

import app.chatutil.ServerUrls;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class StartCallRequest extends ApiRequest {
    private StartCallRequest(Context activity, String sessionId, boolean withVideo, boolean muted, String remoteName) {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&d=").append(sessionId).append("&gt=");
        // withVideo true sends gt=0 and adds k, which is 1 when muted and 0 otherwise. withVideo
        // false sends gt=1 and omits k, so muted is ignored.
        sb.append(withVideo ? 0 : 1);
        sb.append("&");
        if (withVideo) {
            sb.append("k=");
            sb.append(muted ? 1 : 0);
            sb.append("&");
        }
        if (remoteName != null) {
            try {
                sb.append("t=").append(URLEncoder.encode(remoteName, "UTF-8")).append("&");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported, so this only turns a checked exception that cannot
                // occur into an unchecked one.
                throw new RuntimeException(e);
            }
        }
        AppUtils.appendAppParams(activity, sb);
        request.setPayload(EncryptedRequest.encryptParam(sb.toString()));
    }

    public static void send(Context activity, String sessionId, boolean withVideo, boolean muted, String remoteName, final UpdateCallback callback) {
        try {
            StartCallRequest startCallRequest = new StartCallRequest(activity, sessionId, withVideo, muted, remoteName);
            int resultCode = startCallRequest.getJSONResult();
            if (resultCode == 0) {
                JSONObject jSONObject = startCallRequest.response;
                if (jSONObject.has("pts")) {
                    // When "pts" is present "ts" must be too; otherwise getLong throws and the
                    // callback is skipped.
                    AccountSession.updateServerTimeIfNewer(jSONObject.getInt("pts"), jSONObject.getLong("ts"));
                }
            }
            callback.onUpdate(resultCode, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/startcall";
    }
}
