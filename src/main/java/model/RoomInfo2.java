package model;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The room in view (/chatroom/gr "d"). Same keys as the room list and the "update" event: "k" id,
 * "n" name, "img" avatar, "sm" status, "announce", "bg" background, "pwd" (non-empty = locked),
 * "exp", "p" online count, "cc" country, "fc" followers, "fl" followed (1), "seq" last message
 * sequence; "u" the users in the room (as in the "join" event: h, img, n, g, sm, ut, nn), "s" the
 * 10 seats ("" free, "0" locked, else a user id) and "adm" the admin ids.
 */
public class RoomInfo2 {
    public String roomId;
    public String name;
    public String avatar;
    public String status;
    public String announcement;
    public String background;
    public int locked;
    public long level;
    public long userCount;
    public String country;
    public int followerCount;
    public boolean followed;
    public long messageSeq;
    public final long serverTime;
    public final ArrayList<UserInfo2> users = new ArrayList<>();
    // id, img, name, gender, sm, ut, nn
    public final ArrayList<String[]> memberRows = new ArrayList<>();
    public final SparseArray<String> seatMap = new SparseArray<>();
    public final HashSet<String> admins = new HashSet<>();

    public RoomInfo2(Context context, JSONObject d, long serverTime) {
        this.serverTime = serverTime;
        this.roomId = d.optString("k");
        this.name = d.optString("n");
        this.avatar = d.optString("img");
        this.status = d.optString("sm");
        this.announcement = d.optString("announce");
        this.background = d.optString("bg");
        this.locked = TextUtils.isEmpty(d.optString("pwd")) ? 0 : 1;
        this.level = d.optLong("exp");
        this.userCount = d.optLong("p");
        this.country = d.optString("cc", null);
        this.followerCount = d.optInt("fc");
        this.followed = d.optInt("fl") == 1;
        this.messageSeq = d.optLong("seq", -1L);
        JSONArray u = d.optJSONArray("u");
        if (u != null) {
            for (int i = 0; i < u.length(); i++) {
                JSONObject o = u.optJSONObject(i);
                if (o == null) continue;
                String[] row = new String[]{o.optString("h"), o.optString("img"), o.optString("n"),
                        String.valueOf(o.optInt("g")), o.optString("sm"), String.valueOf(o.optLong("ut")),
                        String.valueOf(o.optLong("nn"))};
                memberRows.add(row);
                UserInfo2 user = new UserInfo2(o.optInt("g"), row[0], row[2], row[1]);
                user.statusMark = row[4];
                user.userFlags = o.optLong("ut");
                users.add(user);
            }
        }
        JSONArray s = d.optJSONArray("s");
        if (s != null) {
            for (int i = 0; i < s.length() && i < SeatManager.SEAT_COUNT; i++) {
                String v = s.optString(i);
                if (!TextUtils.isEmpty(v)) {
                    seatMap.put(i, v);
                }
            }
        }
        JSONArray adm = d.optJSONArray("adm");
        if (adm != null) {
            for (int i = 0; i < adm.length(); i++) {
                admins.add(adm.optString(i));
            }
        }
    }
}
