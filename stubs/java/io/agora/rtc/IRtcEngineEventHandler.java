// Stand-in for Agora RTC's IRtcEngineEventHandler (Agora RTC is not served here): the callbacks the app overrides, all empty.
package io.agora.rtc;

import io.agora.rtc.models.UserInfo;

public abstract class IRtcEngineEventHandler {

    public static class ClientRole {
        public static final int CLIENT_ROLE_BROADCASTER = 1;
        public static final int CLIENT_ROLE_AUDIENCE = 2;
    }

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class AudioFileInfo {
        public String filePath;
        public int durationMs;
    }

    /**
     * Empty here, whereas Agora's RtcStats carries call statistics such as total duration and
     * bytes sent and received.
     */
    public static class RtcStats {
    }

    public void onLocalUserRegistered(int uid, String userAccount) {}

    public void onUserInfoUpdated(int uid, UserInfo userInfo) {}

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onClientRoleChanged(int oldRole, int newRole) {}

    public void onUserMuteAudio(int uid, boolean muted) {}

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    public void onAudioMixingStateChanged(int state, int reasonCode) {}

    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onRequestAudioFileInfo(AudioFileInfo info, int error) {}

    public void onLeaveChannel(RtcStats stats) {}
}
