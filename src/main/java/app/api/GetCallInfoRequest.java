/*
 * List request that fetches call info and turns each response object into a ThumbnailStrip.
 * parseResponse maps the fields gt, n, d, link and c in that order, and any missing or mistyped
 * field yields null for that entry.
 */
package app.api;

import com.melrabex.chatroulette.request.EncryptedRequest;

import android.app.Activity;

import com.melrabex.chatroulette.request.BaseListRequest;

import com.velbetro.sayhi.ChatManager;

import app.billing.AppUtils;

import app.effect.ThumbnailStrip;

import org.json.JSONObject;

import app.chatutil.ServerUrls;

public final class GetCallInfoRequest extends BaseListRequest {

    /**
     * Adds gt=gci as a plain parameter. The app params are built into sb, which is encrypted with the session
     * key and sent as "ed".
     */
    public GetCallInfoRequest(Activity activity) {
        super();
        StringBuilder sb = new StringBuilder();
        request.putString("gt", "gci");
        AppUtils.appendAppParams(activity, sb);
        ChatManager.getInstance();
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected final Object parseResponse(JSONObject data) {
        try {
            return new ThumbnailStrip(data.getInt("gt"),
                    data.getString("n"),
                    data.getInt("d"),
                    data.getString("link"),
                    data.getJSONArray("c"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected final String getRequestURL() {
        // Posts to the shared "sop" path under the API base URL, like the other requests here that
        // are told apart by their gt value.
        return ServerUrls.apiUrl + "sop";
    }
}
