package app.chat.request;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import callback.UpdateCallback;

/** A like ("zan") for a user, from a profile or from the call panel. */
public final class TextRequest extends ApiRequest {

    TextRequest(final Context context, final boolean fromProfile, final String userId) {
        super(true, true);
        final StringBuilder sb = new StringBuilder();
        sb.append("d=").append(userId).append("&k=").append(fromProfile ? 1 : 0).append('&');
        AppUtils.appendAppParams(context, sb);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected String getRequestURL() {
        return ServerUrls.apiUrl + "zan";
    }

    /**
     * Sends the like off the UI thread; cb (may be null) hears the server's code, or 19235 / 103
     * at once without network or session.
     */
    public static void sendLike(final Activity act, final String userId, final boolean fromProfile, final UpdateCallback cb) {
        if (!RequestSession.checkConnectivity(act, cb)) {
            return;
        }
        AccountSession.executor.execute(new TaskRunnable(act, userId, fromProfile, cb));
    }
}
