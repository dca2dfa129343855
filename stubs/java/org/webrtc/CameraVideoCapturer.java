// Stand-in for WebRTC's CameraVideoCapturer (WebRTC is not served here): a camera capturer that captures nothing.
package org.webrtc;

public interface CameraVideoCapturer {

    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
