/*
 * Posts one caller-supplied string to the "gusn" endpoint. The constructor URL-encodes it as d,
 * adds the app parameters and encrypts the whole query into "ed". load runs the request
 * synchronously and passes the code and response to cb.
 */
package app.chat.request;

import android.app.Activity;
import android.content.Context;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.EncryptedRequest;
import callback.UpdateCallback;

import java.net.URLEncoder;

public final class SendDataRequest extends ApiRequest {

    @Override
    protected final String getRequestURL() {
        return ServerUrls.baseUrl + "gusn";
    }

    private SendDataRequest(final Context context, final String sendData) {
        super(true, true);

        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("d").append("=").append(URLEncoder.encode(sendData, "UTF-8")).append("&");
            AppUtils.appendAppParams(context, sb);

            request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void load(final Activity context, final UpdateCallback cb, final String sendData) {
        try {
            final SendDataRequest mRequest = new SendDataRequest(context, sendData);
            final int code = mRequest.getJSONResult();
            cb.onUpdate(code, mRequest.response);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

}
