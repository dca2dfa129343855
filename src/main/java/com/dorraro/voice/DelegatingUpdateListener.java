/*
 * Turns a room socket response into a call to RoomManager.onJoinResponse, adding the manager and
 * the caller's UpdateCallback it was built with, so the join handling stays in RoomManager.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

public final class DelegatingUpdateListener implements RoomManager.RoomSocket.ResponseCallback {
    public final RoomManager manager;
    public final UpdateCallback listener;


    public DelegatingUpdateListener(final RoomManager manager, final UpdateCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onResponse(final int result, final JSONObject json) {
        RoomManager.onJoinResponse(manager, listener, result, json);
    }
}
