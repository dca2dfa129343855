package com.velbetro.sayhi;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

/**
 * Each instance owns its own OkHttpClient and one socket. The connection starts in the
 * constructor, so a new instance is needed for every attempt.
 */
public final class WebSocketClient {

    private final WebSocket webSocket;
    private final OkHttpClient httpClient;
    private SocketCallback listener;
    private boolean open = false; // Track connection state

    /**
     * Constructor. Initializes the OkHttp client and WebSocket.
     *
     * @param url      WebSocket endpoint (should be ws:// or wss://)
     * @param listener receiver of the socket events
     */
    public WebSocketClient(String url, ChatSocketManager listener) {
        this.listener = listener;
        httpClient = new OkHttpClient.Builder().build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        SocketEventListener localListener = new SocketEventListener(this);

        // newWebSocket begins connecting immediately. The outcome arrives through
        // SocketEventListener.
        webSocket = httpClient.newWebSocket(request, localListener);
    }

    static SocketCallback getListener(WebSocketClient client) {
        return client.listener;
    }

    static void setOpen(WebSocketClient client, boolean open) {
        client.open = open;
    }

    /**
     * Sends normal-closure code 1000 and shuts down this client's dispatcher executor, after which
     * the instance cannot be reused.
     */
    public void close() {
        webSocket.close(1000, "close");
        httpClient.dispatcher().executorService().shutdown(); // Clean up resources
    }

    public boolean isOpen() {
        return open;
    }

    public void send(String msg) {
        webSocket.send(msg);
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Marker type only. SocketEventListener casts the listener to ChatSocketManager.
     */
    public interface SocketCallback {
    }
}
