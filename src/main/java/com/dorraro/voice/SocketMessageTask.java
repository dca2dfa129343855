/*
 * Parses one raw frame received by RoomSocket and dispatches it on the socket's handler thread.
 * Malformed JSON, or a reply whose "r" or "m" has the wrong type, is logged and the frame is
 * dropped.
 */
package com.dorraro.voice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收到消息的runnable
 */
public final class SocketMessageTask implements Runnable {

    public final RoomManager.RoomSocket socket;
    public final String message;

    public SocketMessageTask(RoomManager.RoomSocket socket, String message) {
        this.socket = socket;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            this.socket.dispatchMessage(new JSONObject(this.message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
