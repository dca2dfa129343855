// Stand-in for WebSocketRTCClient (the app kept its own copy of the WebRTC AppRTC demo classes; that copy is absent from this tree and WebRTC is not served here). It carries the room's signalling
// through the room server over plain HTTP instead of a WebSocket: connectToRoom joins the room
// (path rtc, a=join) and reports it joined, as initiator when it came first, with the offer that
// was waiting there; then it asks the server for new messages (a=poll) until it leaves (a=leave).
// Descriptions and the app's events (sendEvent) go to the other side of the room (a=send). Received
// offers/answers, events ("e") and the other side leaving ("bye") are reported on the main thread.
package org.appspot.apprtc;

import android.os.Handler;
import android.os.Looper;

import app.effect.JsonRecord;

import com.melrabex.chatroulette.request.RequestParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class WebSocketRTCClient implements AppRTCClient {
    private static final long POLL_INTERVAL_MS = 250;

    private final SignalingEvents events;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Sends one at a time, in the order they were given. */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r -> {
        final Thread t = new Thread(r, "rtc-send");
        t.setDaemon(true);
        return t;
    });
    private volatile boolean joined;
    private String roomUrl;
    private String roomId;
    private volatile String clientId;

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void connectToRoom(RoomConnectionParameters connectionParameters) {
        roomUrl = connectionParameters.roomUrl;
        roomId = connectionParameters.roomId;
        joined = true;
        final Thread t = new Thread(this::run, "rtc-room-" + roomId);
        t.setDaemon(true);
        t.start();
    }

    private void run() {
        try {
            final JSONObject join = request("join", null);
            if (join == null || join.optInt("r", -1) != 0) {
                if (joined) {
                    handler.post(() -> events.onChannelError("/join/" + roomId));
                }
                return;
            }
            clientId = join.getString("c");
            final JSONArray waiting = join.optJSONArray("m");
            SessionDescription offer = null;
            final ArrayList<JSONObject> rest = new ArrayList<>();
            for (int i = 0; waiting != null && i < waiting.length(); i++) {
                final JSONObject m = waiting.getJSONObject(i);
                if (offer == null && "offer".equals(m.optString("type"))) {
                    offer = new SessionDescription(SessionDescription.Type.OFFER, m.optString("sdp"));
                } else {
                    rest.add(m);
                }
            }
            final SignalingParameters params = new SignalingParameters(join.optBoolean("i"), clientId, offer,
                    new ArrayList<>());
            handler.post(() -> {
                if (joined) {
                    events.onConnectedToRoom(params);
                }
            });
            deliver(rest);
            while (joined) {
                Thread.sleep(POLL_INTERVAL_MS);
                final JSONObject poll = request("poll", null);
                if (poll == null || poll.optInt("r", -1) != 0) {
                    return;
                }
                final JSONArray list = poll.getJSONArray("m");
                final ArrayList<JSONObject> messages = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    messages.add(list.getJSONObject(i));
                }
                deliver(messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deliver(final ArrayList<JSONObject> messages) {
        for (final JSONObject m : messages) {
            handler.post(() -> {
                if (!joined) {
                    return;
                }
                if (m.has("e")) {
                    events.onWebSocketMessage(m.optString("e"), m);
                    return;
                }
                final String type = m.optString("type");
                if (type.equals("offer") || type.equals("answer")) {
                    events.onRemoteDescription(new SessionDescription(
                            SessionDescription.Type.valueOf(type.toUpperCase(Locale.ROOT)), m.optString("sdp")));
                } else if (type.equals("bye")) {
                    events.onChannelClose();
                }
            });
        }
    }

    /** One request to the room server (path rtc) for this room, with the app's session. */
    private JSONObject request(final String action, final JSONObject message) {
        try {
            final RequestParams p = new RequestParams();
            p.putString("a", action);
            p.putString("d", URLEncoder.encode(roomId, "UTF-8"));
            if (clientId != null) {
                p.putString("c", clientId);
            }
            if (message != null) {
                p.putString("m", URLEncoder.encode(message.toString(), "UTF-8"));
            }
            return p.post(roomUrl + "/rtc", true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void send(final JSONObject message) {
        if (!joined) {
            return;
        }
        sender.execute(() -> request("send", message));
    }

    private void sendSdp(final SessionDescription sdp) {
        try {
            send(new JSONObject().put("type", sdp.type.name().toLowerCase(Locale.ROOT)).put("sdp", sdp.description));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        sendSdp(sdp);
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {}

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {}

    public void sendEvent(JsonRecord event) {
        send(event.getJson());
    }

    @Override
    public void disconnectFromRoom() {
        if (joined) {
            joined = false;
            sender.execute(() -> request("leave", null));
            sender.shutdown();
        }
    }
}
