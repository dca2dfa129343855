// Stand-in for the app's AHAGlRectDrawer, its variant of WebRTC's GlRectDrawer kept in the
// org.webrtc package (absent from this tree; WebRTC is not served here): draws nothing.
package org.webrtc;

public class AHAGlRectDrawer {
    public AHAGlRectDrawer() {}
}
