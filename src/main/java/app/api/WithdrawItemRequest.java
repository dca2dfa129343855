/*
 * Fetches a list of price items together with an optional message. The constructor sends only the
 * regular session id and app params under encryption. load runs the request, parses array "d" with
 * PriceItem.fromJson, and reports through the callback.
 */
package app.api;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.app.Activity;
import android.content.Context;

import com.melrabex.chatroulette.request.ApiRequest;
import com.melrabex.chatroulette.request.RequestSession;

import app.billing.AppUtils;

import callback.UpdateCallback;

import app.chatutil.ServerUrls;

import app.effect.PriceItem;

import util.StringUtils;

import util.Pair2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WithdrawItemRequest extends ApiRequest {

    private WithdrawItemRequest(Context activity) {
        super(false, true);
        StringBuilder sb = StringUtils.newBuilder("s=");
        sb.append(RequestSession.sSessionId);
        sb.append("&");
        AppUtils.appendAppParams(activity, sb);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    /**
     * Runs on the caller's thread. On result 0 the callback gets a Pair2 of the em message and the
     * parsed items. Other codes pass through with null.
     */
    public static void load(final Activity activity, final UpdateCallback callback) {
        try {
            WithdrawItemRequest req = new WithdrawItemRequest(activity);
            int result = req.getJSONResult();
            if (result == 0) {
                JSONObject response = req.response;
                // "em" is optional and defaults to empty, but "d" is required; a missing array
                // throws into the catch and reports 159.
                String message = response.optString("em", "");
                JSONArray array = response.getJSONArray("d");
                int length = array.length();
                // The list is typed raw, so the Pair2 holds an untyped list of PriceItem entries
                // in response order.
                ArrayList items = new ArrayList<PriceItem>();
                for (int index = 0; index < length; index++) {
                    items.add(PriceItem.fromJson(array.getJSONObject(index)));
                }
                callback.onUpdate(0, new Pair2<>(message, items));
            } else {
                callback.onUpdate(result, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a parse error after a success code, reports 159 with null
            // data.
            callback.onUpdate(159, null);
        }
    }

    @Override
    protected final String getRequestURL() {
        String s = ServerUrls.tempDir;
        return "https://server.example/api/aha/withdraw_item";
    }
}
