// Stand-in for WebRTC's PeerConnectionFactory (WebRTC is not served here): only its Options, which the stand-in
// PeerConnectionClient takes and ignores.
package org.webrtc;

public class PeerConnectionFactory {
    private PeerConnectionFactory() {}

    public static class Options {
    }
}
