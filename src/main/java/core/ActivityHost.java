package core;

import live.alohanow.VideoCallPanel;
import live.alohanow.VideoChatViewHelper;

/** A call screen (MatchFlipActivity, SoloCallingActivity) as seen by its panels and helpers. */
public interface ActivityHost {
    String getSessionId();

    VideoCallPanel getController();

    VideoChatViewHelper getVideoHelper();

    void registerSnapshotCallback(VideoChatViewHelper.SnapshotCallback callback);

    void onRemoteDescriptionSet();

    void onCallConnected();

    void onCallHangUp();
}
