/*
 * Forwards each room socket response code and JSON body to an UpdateCallback, skipping a null
 * callback. The type 0 branch and the default branch do the same forwarding, so every callbackType
 * value gives the same result.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

public final class SwitchForwardingCallback implements RoomManager.RoomSocket.ResponseCallback {
    public final int callbackType;
    public final UpdateCallback callback;

    public SwitchForwardingCallback(int callbackType, UpdateCallback callback) {
        this.callbackType = callbackType;
        this.callback = callback;
    }

    @Override
    public final void onResponse(int v, JSONObject content) {
        switch (callbackType) {
            case 0: {
                if (callback != null) {
                    callback.onUpdate(v, content);
                }
                break;
            }
            default:
                if (callback != null) {
                    callback.onUpdate(v, content);
                }
                break;
        }
    }
}
