// Stand-in for Agora RTC's RtcEngine (Agora RTC is not served here). No audio is sent, received or mixed, but it reports what
// the voice room waits for, on the main thread: joining reports the channel joined, a role change
// reports the new role, leaving reports the channel left, and audio mixing reports its state
// (playing, paused, stopped). Every call answers 0 (success); the mixing clip has no length.
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RtcEngine {
    private static final int MIXING_PLAYING = 710;
    private static final int MIXING_PAUSED = 711;
    private static final int MIXING_STOPPED = 713;

    private final IRtcEngineEventHandler handler;
    private final Handler main = new Handler(Looper.getMainLooper());
    private int role = IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE;
    private int mixingVolume = 100;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    public int setChannelProfile(int profile) { return 0; }

    public int setAudioProfile(int profile, int scenario) { return 0; }

    public int enableAudioVolumeIndication(int interval, int smooth, boolean reportVad) { return 0; }

    public int joinChannel(String token, final String channelName, String optionalInfo, final int optionalUid) {
        main.post(() -> handler.onJoinChannelSuccess(channelName, optionalUid, 0));
        return 0;
    }

    public int leaveChannel() {
        main.post(() -> handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    public int setClientRole(final int newRole) {
        final int oldRole = role;
        role = newRole;
        main.post(() -> handler.onClientRoleChanged(oldRole, newRole));
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) { return 0; }

    public int muteLocalAudioStream(boolean muted) { return 0; }

    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle, int startPos) {
        reportMixing(MIXING_PLAYING);
        return 0;
    }

    public int stopAudioMixing() {
        reportMixing(MIXING_STOPPED);
        return 0;
    }

    public int pauseAudioMixing() {
        reportMixing(MIXING_PAUSED);
        return 0;
    }

    public int resumeAudioMixing() {
        reportMixing(MIXING_PLAYING);
        return 0;
    }

    private void reportMixing(final int state) {
        main.post(() -> handler.onAudioMixingStateChanged(state, 0));
    }

    public int setAudioMixingPosition(int pos) { return 0; }

    public int getAudioMixingCurrentPosition() { return 0; }

    public int getAudioMixingDuration() { return 0; }

    public int adjustAudioMixingVolume(int volume) {
        mixingVolume = volume;
        return 0;
    }

    public int getAudioMixingPublishVolume() { return mixingVolume; }
}
