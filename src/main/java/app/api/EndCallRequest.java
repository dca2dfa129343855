/*
 * Reports the end of a call with its duration, optionally adding the current match settings, and
 * does the work on the shared executor. send builds the request in the background, calls
 * getJSONResult, and gives the result code and the response to the callback when one is supplied.
 * If an exception occurs it is printed and the callback is not called.
 */
package app.api;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;

import app.chat.request.CallRequest;

import callback.UpdateCallback;

import live.alohanow.MatchFlipActivity;

import util.StringUtils;

import app.chatutil.SessionPrefs;

import app.chatutil.ServerUrls;

public final class EndCallRequest extends ApiRequest {

    private EndCallRequest(Context activity, String sessionId, int duration, boolean sendInfo) {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        // The regular session id is always used here, and the peer id goes in without URL
        // encoding.
        sb.append(RequestSession.sSessionId).append("&d=").append(sessionId).append("&du=");
        sb.append(duration);
        sb.append("&");
        // With sendInfo set, "sn=1" is added and CallRequest.appendParams writes the mode, region,
        // match language and non-default flag, passing false for its last two flags.
        if (sendInfo) {
            sb.append("sn=1&");
            int mode = SessionPrefs.getMode();
            String region = SessionPrefs.getRegion(activity);
            String iso2 = SessionPrefs.getMatchLanguage(activity);
            boolean notDefault = SessionPrefs.isNotDefaultMode();
            int fc = MatchFlipActivity.flipCount;
            CallRequest.appendParams(sb, mode, region, iso2, notDefault, false, false);
        }
        AppUtils.appendAppParams(activity, sb);
        request.setPayload(EncryptedRequest.encryptParam(sb.toString()));
    }

    public static void send(final Activity activity, final String sessionId, final int duration, final boolean sendInfo, final UpdateCallback cb) {
        AccountSession.executor.execute(() -> {
            try {
                EndCallRequest req = new EndCallRequest(activity, sessionId, duration, sendInfo);
                int result = req.getJSONResult();
                if (cb != null)
                    cb.onUpdate(result, req.response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/endcall";
    }
}
