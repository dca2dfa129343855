// Stand-in for WebRTC's RendererCommon (WebRTC is not served here): scaling types and renderer events.
package org.webrtc;

public class RendererCommon {
    private RendererCommon() {}

    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_ASPECT_BALANCED }

    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);
    }
}
