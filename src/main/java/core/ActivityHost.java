package core;

import live.alohanow.ChatRoomController;
import live.alohanow.VideoChatViewHelper;

/** A call screen (MatchFlipActivity, SoloCallingActivity) as seen by its panels and helpers. */
public interface ActivityHost {
    String getSessionId();

    ChatRoomController getController();

    VideoChatViewHelper getVideoHelper();

    void registerSnapshotCallback(VideoChatViewHelper.SnapshotCallback callback);

    void onRemoteDescriptionSet();

    void onCallConnected();

    void onCallHangUp();
}
