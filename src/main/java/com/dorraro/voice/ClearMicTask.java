/*
 * Runs when the RTC manager's callback reports a finished join. It marks the manager as joined
 * and, if a voice state listener is set, turns off the mic state of each occupied unlocked seat,
 * switches the engine role for the current user if they hold a seat, and starts the update queue's
 * timers.
 */
package com.dorraro.voice;

import android.text.TextUtils;

import app.chatroom.RoomDataManager;

import model.SeatState;

public final class ClearMicTask implements Runnable {
    public final AgoraRtcManager.RtcCallback owner;

    public ClearMicTask(AgoraRtcManager.RtcCallback owner, String reason) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AgoraRtcManager mgr = owner.manager;
        // Both flags change before the listener check, so the joined state is recorded even when
        // no listener is registered.
        mgr.joined = true;
        mgr.joining = false;
        if (AgoraRtcManager.getVoiceStateListener(mgr) != null) {
            AgoraRtcManager.VoiceStateListener listener = AgoraRtcManager.getVoiceStateListener(mgr);
            ChatRoomController ctrl = listener.getController();

            SeatState[] seats = ChatRoomController.getSeats(ctrl).getSeats();
            for (SeatState seat : seats) {
                // Locked seats and seats with a null or empty user id are skipped.
                if (seat != null && !seat.isLocked() && !TextUtils.isEmpty(seat.getUserId())) {
                    ChatRoomController.getSeats(ctrl).putMicState(seat.getUserId(), false);
                }
            }
            // indexOfUser returns -1 when the current user holds no seat; then the client role and
            // the user's mic entry are left as they are.
            if (ctrl.getSeatManager().indexOfUser(RoomDataManager.currentIconKey) != -1) {
                ChatRoomController.getVoiceEngine(ctrl).setClientRole(1);
                ChatRoomController.getSeats(ctrl).putMicState(RoomDataManager.currentIconKey, false);
            }
            ChatRoomController.getUpdateQueue(ctrl).startTimers();
        }
    }
}
