/*
 * Places a friend call on the caller's thread and passes the result code and raw response to the
 * callback. The target id goes under "t" without encoding, with the regular session id and app
 * params, all encrypted through encryptParam.
 */
package app.api;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;

import app.billing.AppUtils;

import callback.UpdateCallback;

import util.StringUtils;

import app.chatutil.ServerUrls;

public final class FriendCallRequest extends ApiRequest {
    private FriendCallRequest(Context activity, boolean gt, String sessionId) {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&t=").append(sessionId).append("&gt=");
        // The flag is inverted into the form, so true sends gt=0 and false sends gt=1.
        sb.append(gt ? 0 : 1);
        sb.append("&");
        AppUtils.appendAppParams(activity, sb);
        request.setPayload(EncryptedRequest.encryptParam(sb.toString()));
    }

    public static void send(Context context, String sessionId, boolean gt, UpdateCallback callback) {
        try {
            FriendCallRequest req = new FriendCallRequest(context, gt, sessionId);
            int result = req.getJSONResult();
            // callback must be non-null; a null one throws inside the try and is only printed.
            callback.onUpdate(result, req.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/friendcall";
    }
}
