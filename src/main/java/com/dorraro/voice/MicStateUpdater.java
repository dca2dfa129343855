/*
 * Runnable that sets one seat slot by index, to a new SeatState(true) when enabled is true or to
 * null when it is false, then notifies the controller that this seat changed.
 */
package com.dorraro.voice;

public final class MicStateUpdater implements Runnable {
    public final boolean enabled;
    public final int index;
    public final ChatRoomController.UpdateQueue owner;

    public MicStateUpdater(ChatRoomController.UpdateQueue owner, int num, boolean enabled) {
        this.owner = owner;
        this.index = num;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        ChatRoomController ctrl = owner.controller;
        ChatRoomController.getSeats(ctrl).setSeat(index, enabled ? new model.SeatState(true) : null);
        ChatRoomController.notifySeatChanged(ctrl, index);
    }
}
