package model;

import android.text.TextUtils;

/**
 * A voice-room user: id ("prefix_handle"), nickname, avatar image and gender, plus the "sm" status
 * mark and the "ut" flags the server sends with each user. Two users are equal when their ids are.
 */
public class UserInfo2 {
    private final int gender;
    private final String userId;
    private final String name;
    private final String avatar;
    private int vipLevel;
    public String statusMark;
    public long userFlags;

    public UserInfo2(int gender, String id, String name, String img) {
        this.gender = gender;
        this.userId = id;
        this.name = name;
        this.avatar = img;
    }

    public UserInfo2(String id) {
        this(0, id, "", "");
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public boolean isVip() {
        return vipLevel > 0;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserInfo2 && TextUtils.equals(userId, ((UserInfo2) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }
}
