package app.chat.request;

import android.app.Activity;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

/**
 * Removes one like ("zan") from the server's lists, run on AccountSession.executor by
 * LikesActivity: type 1 a like received from userId, type 0 a like sent to userId. LikesActivity
 * has already taken the row off its list, so the result is only logged.
 */
public final class RemoveLikeRequest extends ApiRequest implements Runnable {

    public RemoveLikeRequest(final int type, final Activity activity, final String userId) {
        super(true, true);
        final StringBuilder sb = new StringBuilder();
        sb.append("d=").append(userId).append("&t=").append(type).append('&');
        AppUtils.appendAppParams(activity, sb);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.apiUrl + "zanrm";
    }

    @Override
    public void run() {
        try {
            final int code = getJSONResult();
            if (code != 0) {
                System.err.println("remove like: " + code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
