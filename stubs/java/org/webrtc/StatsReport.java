// Stand-in for WebRTC's StatsReport (WebRTC is not served here): the stand-ins never report stats.
package org.webrtc;

public class StatsReport {
    private StatsReport() {}
}
