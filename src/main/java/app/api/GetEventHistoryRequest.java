/*
 * Pages through event history from an offset and turns each response object into a PromptRecord.
 * The encrypted body carries only "of" and the server time "vts", with "geh" as the gt value. No
 * session id or app params are added here.
 */
package app.api;

import com.melrabex.chatroulette.request.EncryptedRequest;


import com.melrabex.chatroulette.request.BaseListRequest;

import com.velbetro.sayhi.ChatManager;

import app.effect.PromptRecord;

import org.json.JSONArray;
import org.json.JSONObject;

import app.chatutil.ServerUrls;

public final class GetEventHistoryRequest extends BaseListRequest {
    public GetEventHistoryRequest(int offset) {
        super();
        request.putString("gt", "geh");
        StringBuilder sb = new StringBuilder();
        sb.append("of=");
        sb.append(offset);
        sb.append("&");
        long serverTime = ChatManager.getInstance().getServerTimeMillis();
        sb.append("vts=");
        sb.append(serverTime);
        request.putString("ed", EncryptedRequest.encryptParam(sb.toString()));
    }

    @Override
    protected final Object parseResponse(JSONObject data) {
        try {
            PromptRecord rec = new PromptRecord();
            rec.name = data.getString("k");
            rec.count = data.getInt("st");
            rec.timestamp = data.getLong("ts");
            // "em" is the only optional field and defaults to an empty string; any other missing
            // field throws, and the whole record becomes null.
            rec.summary = data.has("em") ? data.getString("em") : "";
            JSONObject info = data.getJSONObject("d");
            // The nested "gt" value is discarded, yet a missing or non-integer one still makes the
            // record null.
            info.getInt("gt");
            rec.thumbnailUrl = info.getString("n");
            rec.link = info.getString("link");
            rec.level = info.getInt("d");
            JSONArray extra = info.getJSONArray("c");
            int length = extra.length();
            rec.tags = new String[length];
            // Copies array "c" into tags in order; for example, ["a","b"] gives a two-element
            // array.
            for (int i = 0; i < length; i++) {
                rec.tags[i] = extra.getString(i);
            }
            return rec;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected final String getRequestURL() {
        return ServerUrls.apiUrl + "sop";
    }
}
