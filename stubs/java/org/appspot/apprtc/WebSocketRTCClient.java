// Stand-in for WebSocketRTCClient (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here). It talks to no server: connectToRoom reports the room as
// joined, as initiator with no remote offer or candidates, on the main thread; whatever is sent
// goes nowhere.
package org.appspot.apprtc;

import android.os.Handler;
import android.os.Looper;

import app.effect.JsonRecord;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class WebSocketRTCClient implements AppRTCClient {
    private final SignalingEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        handler.post(() -> events.onConnectedToRoom(new SignalingParameters(true, "", null, null)));
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {}

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {}

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {}

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {}

    public void sendEvent(JsonRecord event) {}

    @Override
    public void disconnectFromRoom() {}
}
