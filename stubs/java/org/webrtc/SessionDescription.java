// Stand-in for WebRTC's SessionDescription (WebRTC is not served here): an offer or answer, as carried by signaling.
package org.webrtc;

public class SessionDescription {

    public enum Type { OFFER, PRANSWER, ANSWER }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
