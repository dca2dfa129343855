/*
 * Forwards OkHttp WebSocket events from one WebSocketClient to its listener, cast to
 * ChatSocketManager. Open and close events update the client's open flag before they are
 * forwarded, failures are wrapped in an Exception, and text messages pass through unchanged. Each
 * callback re-reads the listener and does nothing when it is null, which is how a client detached
 * by clearListener goes silent. OkHttp calls these methods on its own threads.
 */
package com.velbetro.sayhi;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class SocketEventListener extends WebSocketListener {
    final WebSocketClient client;

    SocketEventListener(WebSocketClient c) {
        client=c;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // The flag is updated before forwarding, so isOpen already reports false inside
        // onSocketClosed.
        WebSocketClient.setOpen(client,false);
        if (WebSocketClient.getListener(client) != null) {
            ((ChatSocketManager) WebSocketClient.getListener(client)).onSocketClosed();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        if (WebSocketClient.getListener(client) != null) {
            ((ChatSocketManager) WebSocketClient.getListener(client)).onSocketFailure(new Exception(t));
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        if (WebSocketClient.getListener(client) != null) {
            ((ChatSocketManager) WebSocketClient.getListener(client)).onSocketMessage(text);
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        // The flag is set before forwarding, so isOpen already reports true inside onSocketOpened
        // and in the WARMING_UP check that follows.
        WebSocketClient.setOpen(client,true);
        if (WebSocketClient.getListener(client) != null) {
            ((ChatSocketManager) WebSocketClient.getListener(client)).onSocketOpened();
        }
    }
}
