/*
 * Relays each room socket response, code and JSON as received, to an UpdateCallback, and ignores
 * responses when no callback was given.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

public final class JsonUpdateForwarder implements RoomManager.RoomSocket.ResponseCallback {
    public final UpdateCallback listener;

    public JsonUpdateForwarder(final UpdateCallback listener) {
        this.listener = listener;
    }

    @Override
    public final void onResponse(final int result, final JSONObject json) {
        if (listener != null) {
            listener.onUpdate(result, json);
        }
    }

}
