// Stand-in for WebRTC's VideoFrame (WebRTC is not served here): the stand-ins never produce frames.
package org.webrtc;

public class VideoFrame {
    private VideoFrame() {}
}
