/*
 * Bridges room socket connection events to a caller's UpdateCallback and to the RoomManager's own
 * socket listener, and passes room messages straight through to that listener.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

import org.json.JSONObject;

final class ActionCallbackAdapter implements RoomManager.RoomSocket.ConnectionListener {
    final RoomManager manager;
    final UpdateCallback listener;

    ActionCallbackAdapter(final RoomManager manager, final UpdateCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void onConnectionChanged(final boolean connected) {
        RoomManager manager = this.manager;
        manager.resetConnecting();
        // The caller hears 0 when connected and -1 otherwise, with no JSON, after the manager's
        // connecting state is reset and before the manager's listener gets the same event.
        final int result = connected ? 0 : -1;
        listener.onUpdate(result, null);
        manager.getSocketListener().onConnectionChanged(connected);
    }

    @Override
    public final void onRoomMessage(final JSONObject json) {
        manager.getSocketListener().onRoomMessage(json);
    }
}
