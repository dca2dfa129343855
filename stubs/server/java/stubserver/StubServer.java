package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's own backend, which can't be had: a small in-memory server on this
 * machine. The app's host names resolve here through the JVM's hosts file (stubs/server/hosts),
 * HTTPS uses the certificate the build makes (target/stub-server/keystore.p12), and the app is
 * handed this server's RSA key through its settings (see {@link #start()}). It keeps users,
 * sessions and each user's pending records, and answers every endpoint from that state.
 */
public final class StubServer implements AutoCloseable {

    /** Settings read by the app's EncryptedRequest in place of its built-in key. */
    public static final String PROP_MODULUS = "live.alohanow.rsa.modulus";
    public static final String PROP_KEY_BLOB = "live.alohanow.rsa.keyblob";

    /** Host that the login reply names for polling. */
    static final String POLL_HOST = "chat.example";

    final WireCrypto crypto;
    private final List<HttpServer> servers = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(100000);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();

    static final class User {
        final String id;
        final String account;
        String name;
        int gender;
        String country = "";
        String language = "";
        String avatar = "";
        int points = 0;
        final long joined = System.currentTimeMillis();
        long lastSeen = joined;
        final List<JSONObject> records = new ArrayList<>();

        User(String id, String account) {
            this.id = id;
            this.account = account;
        }

        Map<String, Object> toJson() {
            return json("h", id, "n", name, "g", gender, "c", country, "lan", language, "img", avatar,
                    "ls", lastSeen, "j", joined);
        }
    }

    static final class Session {
        final String id;
        final String key;
        final User user;

        Session(String id, String key, User user) {
            this.id = id;
            this.key = key;
            this.user = user;
        }
    }

    /** A reply: keys and values in turn. */
    static Map<String, Object> json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private StubServer() throws Exception {
        crypto = new WireCrypto();
    }

    /**
     * Starts the server on this machine (HTTP and HTTPS, ports from stub.http.port and
     * stub.https.port, default 80 and 443) and sets the app's key settings to its own key.
     */
    public static StubServer start() throws Exception {
        StubServer s = new StubServer();
        InetAddress local = InetAddress.getLoopbackAddress();
        HttpServer http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stub.http.port", 80)), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(local, Integer.getInteger("stub.https.port", 443)), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", s::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            s.servers.add(server);
        }
        System.setProperty(PROP_MODULUS, s.crypto.modulus());
        System.setProperty(PROP_KEY_BLOB, s.crypto.seal(s.crypto.staticKey));
        return s;
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore", "target/stub-server/keystore.p12");
        char[] pass = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        System.clearProperty(PROP_MODULUS);
        System.clearProperty(PROP_KEY_BLOB);
    }

    /** Hands a record (a chat message, a notice, …) to a user's next poll. */
    public synchronized void addRecord(String userId, JSONObject record) {
        users.get(userId).records.add(record);
    }

    /** The user that signed in with this account id, or null. */
    public synchronized String userIdOf(String account) {
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                return u.id;
            }
        }
        return null;
    }

    /** Adds a user as if it had registered with this account ("type:key", see login). */
    public synchronized String addUser(String account, String name, int gender, int points) {
        User user = new User(String.valueOf(ids.incrementAndGet()), account);
        user.name = name;
        user.gender = gender;
        user.points = points;
        users.put(user.id, user);
        return user.id;
    }

    /** Forgets the user's sessions, as when they expire: the user's next poll answers 44. */
    public synchronized void endSessions(String userId) {
        sessions.values().removeIf(s -> s.user.id.equals(userId));
    }

    /** The RC4 key of a session, or null. */
    public synchronized String sessionKey(String sessionId) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.key;
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, Object> reply;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            try (InputStream in = ex.getRequestBody()) {
                parseQuery(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
            }
            synchronized (this) {
                openPayload(path, params);
                reply = answer(path, params);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json("r", 888);
        }
        byte[] body = new JSONObject(reply).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(k, URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /**
     * Opens "ed": plain when it reads as a query, else RC4 with the static key (the login and
     * requests marked A=1) or with the key of the request's session.
     */
    private void openPayload(String path, Map<String, String> params) throws Exception {
        String ed = params.remove("ed");
        if (ed == null || ed.isEmpty()) {
            return;
        }
        String inner;
        if (ed.contains("=") && !ed.endsWith("=")) {
            inner = ed;
        } else if (path.endsWith("/l") || "1".equals(params.get("A"))) {
            inner = WireCrypto.open(ed, crypto.staticKey);
        } else {
            Session s = sessions.get(params.get("s"));
            inner = s == null ? null : WireCrypto.open(ed, s.key);
            if (inner == null || !inner.contains("=")) {
                inner = null;
                for (Session any : sessions.values()) {
                    String tried = WireCrypto.open(ed, any.key);
                    if (tried.matches("^[A-Za-z0-9]+=[^\\x00-\\x1f]*")) {
                        inner = tried;
                        break;
                    }
                }
            }
            if (inner == null) {
                throw new IllegalArgumentException("payload opens with no session key");
            }
        }
        parseQuery(inner, params);
    }

    private Map<String, Object> answer(String path, Map<String, String> p) throws Exception {
        if (path.endsWith("/l")) {
            return login(p);
        }
        if (path.endsWith("/e")) {
            return poll(p);
        }
        Session session = sessions.get(p.get("s"));
        if (session == null) {
            return json("r", 103);
        }
        if (path.endsWith("/guh")) {
            JSONArray list = new JSONArray();
            for (String id : p.getOrDefault("d", "").split(",")) {
                User u = users.get(id);
                if (u != null) {
                    list.put(new JSONObject(u.toJson()));
                }
            }
            return json("r", 0, "d", list);
        }
        if (path.endsWith("/gp")) {
            User u = users.get(p.get("d"));
            if (u == null) {
                return json("r", 404);
            }
            Map<String, Object> m = u.toJson();
            m.put("r", 0);
            return m;
        }
        return json("r", 404);
    }

    /** Login (path l): an account the server doesn't know needs a name first (160). */
    private Map<String, Object> login(Map<String, String> p) throws Exception {
        String account = p.get("lt") + ":" + p.get("h");
        User user = null;
        for (User u : users.values()) {
            if (u.account.equals(account)) {
                user = u;
            }
        }
        if (user == null) {
            if (p.get("n") == null) {
                return json("r", 160);
            }
            user = new User(String.valueOf(ids.incrementAndGet()), account);
            user.name = p.get("n");
            user.gender = Integer.parseInt(p.getOrDefault("g", "0"));
            user.country = p.getOrDefault("c", "");
            users.put(user.id, user);
        }
        user.language = p.getOrDefault("lan", "");
        user.lastSeen = System.currentTimeMillis();
        Session session = new Session("s" + ids.incrementAndGet(), WireCrypto.randomKey(), user);
        sessions.put(session.id, session);
        long now = System.currentTimeMillis();
        Map<String, Object> m = user.toJson();
        m.putAll(json("r", 0, "s", session.id, "ed", crypto.seal(session.key), "ts", now, "ls", now,
                "pts", user.points, "vip", 0, "v", 0, "ut", 0, "type", "n", "e", POLL_HOST, "k", "", "l", "0",
                "zc", 0, "zs", 0, "ngr", 0, "c2", 0, "hob", "", "sm", "", "vn", 0));
        return m;
    }

    /** Poll (path e): the records that came for the session's user since the last poll; 44 asks for a new login. */
    private Map<String, Object> poll(Map<String, String> p) {
        Session session = sessions.get(p.get("s"));
        if (session == null) {
            return json("r", 44);
        }
        JSONArray list = new JSONArray();
        for (JSONObject record : session.user.records) {
            list.put(record);
        }
        session.user.records.clear();
        return json("r", 0, "ts", System.currentTimeMillis(), "d", list);
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("replacement server up; " + PROP_MODULUS + "=" + System.getProperty(PROP_MODULUS));
        System.out.println(PROP_KEY_BLOB + "=" + System.getProperty(PROP_KEY_BLOB));
        Thread.currentThread().join();
    }
}
