/*
 * Runs on the main thread, posted by RoomManager after a gift event that carries a non-negative
 * expiry. When the current room's roomId equals the stored key, it writes that expiry into the
 * room's level and sets the same RoomInfo2 again so observers are notified.
 */
package com.dorraro.voice;

import android.text.TextUtils;

import model.RoomInfo2;

public final class GiftExpiryTask implements Runnable {

    public final ManagerListener owner;
    public final String userKey;
    public final long expireTime;

    public GiftExpiryTask(ManagerListener owner, String userKey, long expireTime) {
        this.owner = owner;
        this.userKey = userKey;
        this.expireTime = expireTime;
    }

    @Override
    public final void run() {
        RoomInfo2 ri;
        var controller = owner.controller;
        if ((ri = ChatRoomController.getRoomLive(controller).getValue()) != null) {
            String ri2key = ri.roomId;
            if (TextUtils.equals(userKey, ri2key)) {
                ri.level = expireTime;
                ChatRoomController.getRoomLive(controller).setValue(ri);
            }
        }
    }
}
