/*
 * Keeps one chat WebSocket per AccountSession alive: connect builds a wss URL from the host, the
 * current session id and the last server timestamp, opens a WebSocketClient with this object as
 * its listener, and arms a 7-second warm-up check. The socket callbacks and the private
 * SocketHandler drive everything else through three delayed message codes: KEEP_ALIVE sends "kpl"
 * and re-arms itself, RECONNECT calls connect again with the saved host, and WARMING_UP tears down
 * a connection that got no 200 reply. The flags active, connecting, ready and stopped decide which
 * callbacks act. Incoming data arrays are sorted by timestamp and handed to the owner's
 * messageSender.
 */
package com.velbetro.sayhi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.billing.AppUtils;

import app.effect.JsonRecord;

import com.melrabex.chatroulette.request.RequestSession;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import live.alohanow.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the WebSocket connection to the chat server.
 * <p>
 * Handles lifecycle events including connecting, reconnecting,
 * receiving and parsing incoming messages, and maintaining a keep-alive loop
 * for the owning {@link AccountSession}.
 */

public final class ChatSocketManager implements WebSocketClient.SocketCallback {

    /**
     * Handler message codes, used only as Message.what values, so they must stay distinct from
     * each other.
     */
    private static final int KEEP_ALIVE = 12345;
    private static final int RECONNECT = 23456;
    private static final int WARMING_UP = 34567;

    /**
     * Delay in ms between keep-alive pings, and also the first ping delay after an open or a 200
     * reply.
     */
    private static final int TIMEOUT = 20000;

    /**
     * Static, so it is shared by every instance; it counts connect attempts since the last message
     * handled without exception, and connect gives up once it passes 300.
     */
    private static int attemptCount;

    private final AccountSession owner;

    private WebSocketClient socket;
    private String host;

    private boolean active = false;
    private boolean connecting = false;
    private boolean stopped = false;

    private Handler handler;

    /**
     * Session id baked into the current URL; reply 44 compares it with RequestSession.sSessionId
     * to see whether the session changed while connected.
     */
    private String sessionId = "";

    /**
     * The stored value becomes the last path segment of the next URL that buildUrl makes.
     */
    public static void setServerTimestamp(long serverTimestamp) {
        ChatSocketManager.serverTimestamp = serverTimestamp;
    }

    private static long serverTimestamp;

    /**
     * If building the handler throws, a Looper is prepared for this thread and the handler is
     * rebuilt on it; Looper.loop() does not return while that loop runs.
     */
    public ChatSocketManager(AccountSession manager) {
        owner = manager;
        try {
            handler = new SocketHandler();
        } catch (final Exception ignored) {
            Looper.prepare();
            handler = new SocketHandler();
            Looper.loop();
        }
    }

    /**
     * stopped is set before close, so the close callback only cancels keep-alive instead of
     * scheduling a reconnect; a RECONNECT still pending reaches connect, which returns early while
     * stopped.
     */
    public void stop() {
        stopped = true;
        active = false;
        handler.removeMessages(KEEP_ALIVE);
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * Set only by a 200 reply; the WARMING_UP check calls cleanup while it is still false.
     */
    private boolean ready = false;

    /**
     * Reset on each connect; lets onSocketFailure on an open socket try one keep-alive ping before
     * it schedules a reconnect.
     */
    private boolean retried = false;

    /**
     * Without network it only retries in 15 s and leaves the socket untouched. Any exception
     * cancels the warm-up check and runs cleanup.
     */
    public void connect(String host) {
        try {
            if (stopped) {
                return;
            }
            if (!AppUtils.isNetworkConnected(owner.context)) {
                handler.removeMessages(RECONNECT);
                handler.sendEmptyMessageDelayed(RECONNECT, 15000);
                return;
            }
            ready = false;
            active = true;
            connecting = true;
            handler.removeMessages(RECONNECT);

            this.host = host;

            // The old client's listener is cleared before close, so its later callbacks find no
            // listener and are dropped by SocketEventListener.
            if (socket != null) {
                socket.clearListener();
                try {
                    if (socket.isOpen()) {
                        socket.close();
                    }
                } catch (Exception ignored) {
                }
            }
            // After 300 attempts with no handled message in between, connect stops here;
            // onSocketMessage resets the count to 0.
            if (++attemptCount > 300) {
                return;
            }
            sessionId = RequestSession.sSessionId;
            retried = false;
            // If no 200 reply arrives within 7 seconds, or the socket is not open by then, the
            // handler runs cleanup.
            handler.sendEmptyMessageDelayed(WARMING_UP, 7000L);
            final URI uri = URI.create(buildUrl(host, sessionId));
            Objects.toString(uri);
            socket = new WebSocketClient(uri.toString(), this);
        } catch (final Exception e) {
            e.printStackTrace();
            handler.removeMessages(WARMING_UP);
            cleanup();
        }
    }

    /**
     * Marks the manager inactive, clears the owner's longPoll, cancels keep-alive and reconnect,
     * closes an open socket and lets the owner refresh. WARMING_UP is not removed here; the catch
     * in connect does that before calling this.
     */
    private void cleanup() {
        active = false;
        owner.longPoll = false;
        handler.removeMessages(KEEP_ALIVE);
        handler.removeMessages(RECONNECT);
        try {
            if (socket != null && socket.isOpen()) {
                socket.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        owner.refreshState();
    }

    private static String buildUrl(String host, String sessionId) {
        try {
            return new StringBuilder(64).append("wss://").append(host)
                    .append("/e/").append(URLEncoder.encode(sessionId, "UTF-8"))
                    .append("/").append(serverTimestamp).toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isConnected() {
        return socket != null && socket.isOpen();
    }

    public boolean isConnecting() {
        return connecting;
    }

    /**
     * Clears connecting and any pending reconnect; if stop or cleanup made the manager inactive in
     * the meantime, nothing is sent. Otherwise "ini" is sent and keep-alive is armed, and the
     * later 200 reply sets ready.
     */
    public void onSocketOpened() {
        connecting = false;
        handler.removeMessages(RECONNECT);
        handler.removeMessages(KEEP_ALIVE);
        if (!active) return;
        handler.sendEmptyMessageDelayed(KEEP_ALIVE, TIMEOUT);
        socket.send("ini");
    }

    /**
     * Does nothing while inactive or while a connect is still in progress; otherwise it schedules
     * a reconnect in 6 s with network or 15 s without.
     */
    public void onSocketClosed() {
        try {
            if (stopped) {
                handler.removeMessages(KEEP_ALIVE);
                return;
            }
            if (!active || connecting) {
                return;
            }
            if (AppUtils.isNetworkConnected(owner.context)) {
                handler.removeMessages(RECONNECT);
                handler.sendEmptyMessageDelayed(RECONNECT, 6000L);
            } else {
                handler.removeMessages(RECONNECT);
                handler.sendEmptyMessageDelayed(RECONNECT, 15000);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses by socket state and network: open with network, first failure, pings in 6 s and sets
     * retried; open with network after that reconnects in 6 s; closed with network reconnects in 6
     * s; no network pings in 15 s, and that ping keeps re-arming every 15 s until network returns.
     */
    public void onSocketFailure(final Exception exception) {
        try {
            connecting = false;
            exception.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            if (socket.isOpen()) {
                if (AppUtils.isNetworkConnected(owner.context)) {
                    if (!retried) {
                        retried = true;
                        handler.removeMessages(KEEP_ALIVE);
                        handler.sendEmptyMessageDelayed(KEEP_ALIVE, 6000L);
                    } else {
                        handler.removeMessages(KEEP_ALIVE);
                        handler.sendEmptyMessageDelayed(RECONNECT, 6000L);
                    }
                } else {
                    handler.removeMessages(KEEP_ALIVE);
                    handler.sendEmptyMessageDelayed(KEEP_ALIVE, 15000);
                }
            } else {
                if (AppUtils.isNetworkConnected(owner.context)) {
                    handler.removeMessages(KEEP_ALIVE);
                    handler.sendEmptyMessageDelayed(RECONNECT, 6000L);
                } else {
                    handler.removeMessages(KEEP_ALIVE);
                    handler.sendEmptyMessageDelayed(KEEP_ALIVE, 15000);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame is JSON with an int "r". When r is 0 it carries the array "d", an optional "ts"
     * saved for the next URL and an optional "l" echoed back as "ack" plus l when not empty; other
     * r values are status replies.
     */
    public void onSocketMessage(final String message) {
        try {
            final JSONObject resObj = new JSONObject(message);
            if (resObj.getInt("r") == 0) {
                final JSONArray msgArray = resObj.getJSONArray("d");
                if (resObj.has("ts")) {
                    serverTimestamp = resObj.getLong("ts");
                }
                if (resObj.has("l")) {
                    final String ln = resObj.getString("l");
                    if (ln.length() > 0) {
                        socket.send("ack" + ln);
                    }
                }
                final int size = msgArray.length();
                // More than 5 items pass through a HashSet first, so records that are equal under
                // JsonRecord's equals and hashCode collapse into one; 5 or fewer keep duplicates.
                // Both paths sort oldest first.
                if (size > 5) {
                    final Set<JsonRecord> messageSet = new HashSet<JsonRecord>();
                    for (int i = 0; i < size; i++) {
                        messageSet.add(JsonRecord.wrap(msgArray.getJSONObject(i)));
                    }
                    final List<JsonRecord> messages = new ArrayList<JsonRecord>(messageSet);
                    Collections.sort(messages, messageOrder);
                    owner.messageSender.processMessages(messages);
                } else {
                    final List<JsonRecord> messages = new ArrayList<JsonRecord>();
                    for (int i = 0; i < size; i++) {
                        messages.add(JsonRecord.wrap(msgArray.getJSONObject(i)));
                    }
                    Collections.sort(messages, messageOrder);
                    owner.messageSender.processMessages(messages);
                }
            } else {
                switch (resObj.getInt("r")) {
                    // Ends the connecting phase; while still active it marks ready, cancels the
                    // warm-up check and restarts keep-alive at 20 s.
                    case 200:
                        connecting = false;
                        if (!active) {
                            handler.removeMessages(WARMING_UP);
                            handler.removeMessages(KEEP_ALIVE);
                            return;
                        }
                        ready = true;
                        handler.removeMessages(WARMING_UP);
                        handler.removeMessages(KEEP_ALIVE);
                        handler.sendEmptyMessageDelayed(KEEP_ALIVE, TIMEOUT);
                        break;

                    // Closes the socket. If logged in with an unchanged session id, or with an
                    // empty id, the owner reconnects at once; otherwise a reconnect follows in 6 s
                    // unless stopped.
                    case 44:
                        handler.removeMessages(KEEP_ALIVE);
                        socket.close();
                        if (sessionId != null && AccountSession.isLoggedIn() && sessionId.equals(RequestSession.sSessionId)) {
                            owner.reconnect(null);
                        } else {
                            if (sessionId == null || sessionId.length() == 0) {
                                owner.reconnect(null);
                            } else if (!stopped) {
                                handler.removeMessages(RECONNECT);
                                handler.sendEmptyMessageDelayed(RECONNECT, 6000L);
                            }
                        }
                        break;

                    // active is set false, so the resulting close callback schedules no reconnect
                    // and the user sees error_connection_closed.
                    case 509:
                        handler.removeMessages(KEEP_ALIVE);
                        socket.close();
                        AccountSession.notifier.sendResourceError(R.string.error_connection_closed);
                        active = false;
                        break;

                    // Any other code closes the socket while active stays true, so onSocketClosed
                    // schedules a reconnect unless connecting is still set.
                    default:
                        handler.removeMessages(KEEP_ALIVE);
                        socket.close();
                        break;
                }
            }
            // Reached only when parsing and handling threw nothing; it resets the shared attempt
            // limit.
            attemptCount = 0;
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ascending by getTimestamp; equal timestamps compare as 0, and Collections.sort is stable, so
     * such records keep their list order.
     */
    public static final Comparator<JsonRecord> messageOrder = (o1, o2) -> (o1.getTimestamp() < o2.getTimestamp()) ? -1
            : ((o1.getTimestamp() > o2.getTimestamp()) ? 1 : 0);

    /**
     * Brings the next ping forward to 1 s; after that ping the handler goes back to TIMEOUT
     * spacing.
     */
    public void scheduleHeartbeat() {
        handler.removeMessages(KEEP_ALIVE);
        handler.sendEmptyMessageDelayed(KEEP_ALIVE, 1000);
    }

    /**
     * The only way to undo stop, so that connect can run again.
     */
    public void clearStopped() {
        stopped = false;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that built the
     * manager. KEEP_ALIVE re-arms itself, so callers remove pending KEEP_ALIVE messages before
     * sending one to avoid a second ping chain.
     */
    private final class SocketHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            try {
                switch (msg.what) {
                    case KEEP_ALIVE:
                        try {
                            if (AppUtils.isNetworkConnected(owner.context)) {
                                socket.send("kpl");
                                handler.sendEmptyMessageDelayed(KEEP_ALIVE, TIMEOUT);
                            } else {
                                handler.sendEmptyMessageDelayed(KEEP_ALIVE, 15000);
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case RECONNECT:
                        connect(host);
                        break;

                    case WARMING_UP:
                        // Tears down the attempt when no 200 reply has come yet or the socket is
                        // not open.
                        if (!ready || !socket.isOpen()) {
                            cleanup();
                        }

                        break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}
