// Stand-in for WebRTC's Camera1Enumerator (WebRTC is not served here): reports one front camera, whose capturer captures
// nothing and reports each camera switch as done.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {

    public Camera1Enumerator(boolean captureToTexture) {}

    @Override
    public String[] getDeviceNames() {
        return new String[] {"front"};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return "front".equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        final boolean[] front = {isFrontFacing(deviceName)};
        return new CameraVideoCapturer() {
            @Override
            public void switchCamera(CameraSwitchHandler handler) {
                front[0] = !front[0];
                if (handler != null) handler.onCameraSwitchDone(front[0]);
            }
        };
    }
}
