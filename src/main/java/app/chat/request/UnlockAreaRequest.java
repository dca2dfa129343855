/*
 * Sends an unlock request carrying only the session id and the app parameters, encrypted under
 * "ed". On code 0, unlock copies the account flags from "ut" and offers "pts" and "ts" to
 * AccountSession.updateServerTimeIfNewer. It then posts IntValue(2) on the default EventBus.
 * Finally it calls the callback with the code and response.
 */
package app.chat.request;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtils;
import app.billing.IntValue;
import app.chatutil.ServerUrls;
import util.StringUtils;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import callback.UpdateCallback;

import org.greenrobot.eventbus.EventBus;

public final class UnlockAreaRequest extends ApiRequest {

    private UnlockAreaRequest(final Context context) {
        super(false,true);

        final StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId).append("&");

        AppUtils.appendAppParams(context, sb);

        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));

    }

    public static void unlock( final Activity activity, final UpdateCallback callback) {
        try {
            final UnlockAreaRequest ur = new UnlockAreaRequest(activity);
            final int code = ur.getJSONResult();
            if (code == 0) {
                // A missing ut, pts or ts throws. The exception is printed, the later steps are
                // skipped and callback is not called.
                AccountSession.userFlags = ur.response.getLong("ut");

                AccountSession.updateServerTimeIfNewer(
                        ur.response.getInt("pts"),ur.response.getLong("ts"));

                // Posted after the fields change, so subscribers handling the event already see
                // the new flags.
                EventBus.getDefault().post(new IntValue(2));
            }
            callback.onUpdate(code,ur.response);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.baseUrl + "aha.live/unlock_area";
    }
}
