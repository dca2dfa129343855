// Stand-in for WebRTC's VideoSink (WebRTC is not served here).
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
