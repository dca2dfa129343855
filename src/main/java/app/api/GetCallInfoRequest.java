package app.api;

import android.app.Activity;
import android.support.v4.media.session.e_2;

import com.melrabex.chatroulette.request.BaseListRequest;

import com.velbetro.sayhi.ContactManager;

import app.billing.AppUtils;

import app.effect.ThumbnailStrip;

import org.json.JSONObject;

import app.chatutil.ServerUrls;

public final class GetCallInfoRequest extends BaseListRequest {

    /**
     * Adds gt=gci as a plain parameter. The app params are built into sb, which is passed to e_2.k
     * with the "ed" key.
     */
    public GetCallInfoRequest(Activity activity) {
        super();
        StringBuilder sb = new StringBuilder();
        request.addParam("gt", "gci");
        AppUtils.appendAppParams(activity, sb);
        ContactManager.getInstance();
        e_2.k(sb, request, "ed");
    }

    @Override
    protected final Object fromJson(JSONObject data) {
        // Each item needs gt, n, d, link and c. A missing or mistyped field makes this item null
        // rather than throwing.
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
        return androidx.core.content.a_2.g(new StringBuilder(), ServerUrls.apiUrl, "sop");
    }
}
