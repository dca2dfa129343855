/*
 * Adapts a room socket response to an UpdateCallback and passes the code and JSON body through
 * unchanged; with a null callback each response is dropped.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

public final class ForwardingCallbackX implements RoomManager.RoomSocket.ResponseCallback {
    public final UpdateCallback callback;

    public ForwardingCallbackX(UpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(int v, JSONObject content) {
        if (callback != null) {
            callback.onUpdate(v, content);
        }
    }
}
