/*
 * Update callback that reports an admin change for one user in one room to the controller held by
 * a ManagerListener, along with the flag given at construction.
 */
package com.dorraro.voice;

import app.chatroom.RoomDataManager;

import callback.UpdateCallback;

public final class MemberUpdateCallback implements UpdateCallback {
    public final String key;
    public final boolean flag;
    public final String roomId;
    public final ManagerListener owner;

    public MemberUpdateCallback(ManagerListener owner, String key, String roomId, boolean flag) {
        this.owner = owner;
        this.key = key;
        this.roomId = roomId;
        this.flag = flag;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        // The reply's code and data are ignored; if the user is not cached, a UserInfo2 built from
        // the key alone is passed instead.
        model.UserInfo2 info = RoomDataManager.getUser(key);
        if (info == null) info = new model.UserInfo2(key);
        owner.controller.onAdminUpdate(roomId, info, flag);
    }
}
