// Stand-in for CallFragment (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here): only the call-control events interface the app implements.
package org.appspot.apprtc;

import org.webrtc.RendererCommon;

public class CallFragment {
    private CallFragment() {}

    public interface OnCallEvents {
        void onCallHangUp();

        void onCameraSwitch();

        void onVideoScalingSwitch(RendererCommon.ScalingType scalingType);

        void onCaptureFormatChange(int width, int height, int framerate);

        boolean onToggleMic();
    }
}
