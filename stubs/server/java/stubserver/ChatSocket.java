package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The replacement server's chat socket (the app's ChatSocketManager): wss://HOST/e/<session>/<ts>,
 * on MockWebServer's WebSocket support, as com.sun.net.httpserver has none. It listens on its own
 * loopback address (HOST maps to it in the hosts file), port 443 or -Dstub.socket.port. The
 * client sends "ini" once open and "kpl" to keep alive, both answered {"r":200}; an unknown
 * session gets {"r":44}. Records waiting for the socket's user (messages, photos, …: the same
 * records a poll takes) are handed over as {"r":0,"d":[…],"ts":…} as they come.
 */
final class ChatSocket implements AutoCloseable {

    static final String HOST = "ws.chat.example";
    static final String ADDRESS = "127.0.0.2";

    private final StubServer server;
    private final MockWebServer web = new MockWebServer();
    /** Open sockets that said "ini", with their user. */
    private final Map<WebSocket, StubServer.User> ready = new ConcurrentHashMap<>();
    private final ScheduledExecutorService pusher = Executors.newSingleThreadScheduledExecutor();

    ChatSocket(StubServer server) throws Exception {
        this.server = server;
        web.useHttps(StubServer.sslContext().getSocketFactory(), false);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                List<String> path = request.getRequestUrl().pathSegments();
                StubServer.Session session;
                synchronized (server) {
                    session = path.size() >= 2 && path.get(0).equals("e") ? server.sessions.get(path.get(1)) : null;
                }
                return new MockResponse().withWebSocketUpgrade(new Listener(session));
            }
        });
        web.start(InetAddress.getByName(ADDRESS), Integer.getInteger("stub.socket.port", 443));
        pusher.scheduleWithFixedDelay(this::push, 100, 100, TimeUnit.MILLISECONDS);
    }

    private final class Listener extends WebSocketListener {
        private final StubServer.Session session;

        Listener(StubServer.Session session) {
            this.session = session;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            if (session == null) {
                socket.send("{\"r\":44}");
            }
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            if (session != null && (text.equals("ini") || text.equals("kpl"))) {
                socket.send("{\"r\":200}");
                ready.put(socket, session.user);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            ready.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            ready.remove(socket);
        }
    }

    /** Hands each ready socket the records that came for its user. */
    private void push() {
        for (Map.Entry<WebSocket, StubServer.User> e : ready.entrySet()) {
            JSONArray list = new JSONArray();
            synchronized (server) {
                for (JSONObject record : e.getValue().records) {
                    list.put(record);
                }
                e.getValue().records.clear();
            }
            if (list.length() > 0) {
                JSONObject reply = new JSONObject(StubServer.json("r", 0, "ts", System.currentTimeMillis(), "d", list));
                e.getKey().send(reply.toString());
            }
        }
    }

    /** Whether this user has a socket open that said "ini". */
    boolean connected(String userId) {
        return ready.values().stream().anyMatch(u -> u.id.equals(userId));
    }

    @Override
    public void close() throws Exception {
        pusher.shutdownNow();
        for (WebSocket socket : ready.keySet()) {
            socket.cancel();
        }
        web.shutdown();
    }
}
