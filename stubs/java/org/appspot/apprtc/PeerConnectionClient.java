// Stand-in for PeerConnectionClient (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here). It opens no connection and sends no media, but reports
// what the call screen waits for, on the main thread: createOffer/createAnswer report a local
// description, and ICE is reported connected once both the local and the remote description are
// set (the other side has answered or offered); close() reports the connection closed. Camera
// switches go to the capturer it was given.
package org.appspot.apprtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;

public class PeerConnectionClient {

    public static class DataChannelParameters {
        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits,
                                     String protocol, boolean negotiated, int id) {
        }
    }

    public static class PeerConnectionParameters {
        public final int videoMaxBitrate;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                DataChannelParameters dataChannelParameters) {
            this.videoMaxBitrate = videoMaxBitrate;
        }
    }

    public interface PeerConnectionEvents {
        void onLocalDescription(SessionDescription sdp);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        void onPeerConnectionError(String description);
    }

    private final PeerConnectionEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraVideoCapturer videoCapturer;
    private boolean localSet, remoteSet, connected, closed;

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events) {
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {}

    public void createPeerConnection(VideoSink localRender, VideoSink remoteSink, CameraVideoCapturer videoCapturer,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        this.videoCapturer = videoCapturer;
    }

    public void createOffer() {
        reportLocalDescription(SessionDescription.Type.OFFER);
    }

    public void createAnswer() {
        reportLocalDescription(SessionDescription.Type.ANSWER);
    }

    private void reportLocalDescription(final SessionDescription.Type type) {
        handler.post(() -> {
            if (closed) return;
            events.onLocalDescription(new SessionDescription(type, ""));
            localSet = true;
            reportConnected();
        });
    }

    private void reportConnected() {
        if (localSet && remoteSet && !connected && !closed) {
            connected = true;
            events.onIceConnected();
        }
    }

    public void setRemoteDescription(SessionDescription sdp) {
        remoteSet = true;
        handler.post(this::reportConnected);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {}

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {}

    public void setAudioEnabled(boolean enable) {}

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {}

    public void changeCaptureFormat(int width, int height, int framerate) {}

    public void stopVideoSource() {}

    public void startVideoSource() {}

    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler handler) {
        if (videoCapturer != null) {
            videoCapturer.switchCamera(handler);
        } else if (handler != null) {
            handler.onCameraSwitchError("No camera");
        }
    }

    public void close() {
        closed = true;
        handler.post(events::onPeerConnectionClosed);
    }
}
