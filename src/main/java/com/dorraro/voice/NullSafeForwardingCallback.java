/*
 * Implements the room socket response callback with a forward target fixed at null, so onResponse
 * passes nothing on.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

public final class NullSafeForwardingCallback implements RoomManager.RoomSocket.ResponseCallback {
    public final UpdateCallback callback = null;

    @Override
    public final void onResponse(int v, JSONObject content) {
        if (callback != null) {
            callback.onUpdate(v, content);
        }
    }
}
