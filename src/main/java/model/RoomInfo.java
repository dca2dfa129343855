package model;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One row of a room list (hot, following, search): room id "k" (the owner's id), name "n", avatar
 * "img", status "sm", online count "p", password "pwd" (non-empty = locked), exp "exp", country
 * "cc" and time "ts". Two rows are equal when their room ids are.
 */
public class RoomInfo {
    public String roomId;
    public String name;
    public String avatar;
    public String status;
    public long userCount;
    public int locked;
    public long level;
    public String country;
    public long sortTime;

    public RoomInfo(Context context, JSONObject json) {
        this.roomId = json.optString("k");
        this.name = json.optString("n");
        this.avatar = json.optString("img");
        this.status = json.optString("sm");
        this.userCount = json.optLong("p");
        this.locked = TextUtils.isEmpty(json.optString("pwd")) ? 0 : 1;
        this.level = json.optLong("exp");
        this.country = json.optString("cc", null);
        this.sortTime = json.optLong("ts");
    }

    private static final long LEVEL_BASE_EXP = 1000L;

    // Level 1 below 1000 exp; each further level needs twice the exp of the one before.
    public static int getLevel(long exp) {
        int level = 1;
        long need = LEVEL_BASE_EXP;
        while (exp >= need && level < 60) {
            level++;
            need *= 2;
        }
        return level;
    }

    public static String getLevelName(long exp) {
        return "Lv." + getLevel(exp);
    }

    // Official rooms (upper-case prefixed ids) show no level.
    public static String getLevelText(Context context, long exp, boolean official) {
        return official ? "Official" : getLevelName(exp);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoomInfo && TextUtils.equals(roomId, ((RoomInfo) o).roomId);
    }

    @Override
    public int hashCode() {
        return roomId == null ? 0 : roomId.hashCode();
    }
}
