/*
 * Submits a withdrawal with a key and an account, fixed to currency USD, and reports only the
 * result code. send runs on the caller's thread, and the callback is optional on both paths.
 */
package app.api;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;

import app.billing.AppUtils;

import callback.UpdateCallback;

import util.StringUtils;

import app.chatutil.ServerUrls;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class WithdrawRequest extends ApiRequest {

    private WithdrawRequest(Context activity, String key, String account) throws UnsupportedEncodingException {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        // The key is appended raw while the account is URL-encoded.
        sb.append(RequestSession.sSessionId).append("&k=").append(key).append("&em=");
        sb.append(URLEncoder.encode(account, "UTF-8"));
        sb.append("&");
        sb.append("currency=");
        sb.append("USD");
        sb.append("&");
        AppUtils.appendAppParams(activity, sb);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    public static void send(Context activity, String key, String account, final UpdateCallback callback) {
        try {
            WithdrawRequest req = new WithdrawRequest(activity, key, account);
            int result = req.getJSONResult();
            if (callback != null) {
                callback.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Failures while building or sending, including encoding errors, report 159
                // instead of a server code.
                callback.onUpdate(159, null);
            }
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/withdraw_request";
    }
}
