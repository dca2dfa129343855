/*
 * Runnable that clears both the joined and joining flags on the RTC manager reached through the
 * callback, so the manager is neither joined nor in the middle of joining.
 */
package com.dorraro.voice;

public final class ResetFlagsTask implements Runnable {
    public final AgoraRtcManager.RtcCallback owner;

    public ResetFlagsTask(AgoraRtcManager.RtcCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        AgoraRtcManager mgr = owner.manager;
        mgr.joined = false;
        mgr.joining = false;
    }
}
