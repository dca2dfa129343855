package model;

import org.json.JSONObject;

/**
 * One entry of the gift history (/chatroom/g_h): sender "f", receiver "t", gift key "d", count "n",
 * points paid "pts" and time "ts".
 */
public class UserItem {
    public final String fromId;
    public final String toId;
    public final String giftId;
    public final int count;
    public final long total;
    public final long time;

    public UserItem(JSONObject json) {
        this.fromId = json.optString("f");
        this.toId = json.optString("t");
        this.giftId = json.optString("d");
        this.count = Math.max(1, json.optInt("n", 1));
        this.total = json.optLong("pts");
        this.time = json.optLong("ts");
    }
}
