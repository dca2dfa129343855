package model;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A user's detail from /chatroom/gp: exp "exp", gold "gold" and the user's own room "d" (null when
 * the user has none). state -1 marks a banned account (reply code 413).
 */
public class RoomDetail {
    public String id;
    public int state;
    public long exp;
    public long gold;
    public RoomData info;

    public RoomDetail(JSONObject response) {
        this.exp = response.optLong("exp");
        this.gold = response.optLong("gold");
        JSONObject d = response.optJSONObject("d");
        if (d != null) {
            this.info = new RoomData(d);
            this.id = info.roomId;
        }
    }

    public RoomDetail(String roomId) {
        this.id = roomId;
        this.state = -1;
    }

    public static final class RoomData {
        public String roomId;
        public String name;
        public String avatar;
        public String status;
        public int locked;
        public long level;
        public long userCount;
        public String country;

        RoomData(JSONObject d) {
            this.roomId = d.optString("k");
            this.name = d.optString("n");
            this.avatar = d.optString("img");
            this.status = d.optString("sm");
            this.locked = TextUtils.isEmpty(d.optString("pwd")) ? 0 : 1;
            this.level = d.optLong("exp");
            this.userCount = d.optLong("p");
            this.country = d.optString("cc", null);
        }
    }
}
