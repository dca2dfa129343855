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
    /**
     * User and session numbers, never handed out twice in one process (as a real server never
     * reuses them): the app keeps data per user number in process-wide state and databases.
     */
    private static final AtomicLong ids = new AtomicLong(100000);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Files sent through the server (chat photos), by name. */
    final Map<String, byte[]> files = new HashMap<>();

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
        /** Friend ids in the order they were added, and the list's version (0..15, wraps). */
        final List<String> friends = new ArrayList<>();
        int listVersion = 0;
        /** The names this user gave to others, by their id. */
        final Map<String, String> aliases = new HashMap<>();
        /** Users this one has blocked. */
        final java.util.Set<String> blocked = new java.util.LinkedHashSet<>();

        User(String id, String account) {
            this.id = id;
            this.account = account;
        }

        /**
         * The join time the app reads from login and friend-list replies: bits 41-44 carry the
         * friend list's version, which the app keeps as its sync key.
         */
        long listStamp() {
            return (joined & ~(0xfL << 41)) | ((long) (listVersion & 0xf) << 41);
        }

        Map<String, Object> toJson() {
            return json("h", id, "n", name, "g", gender, "c", country, "lan", language, "img", avatar,
                    "ls", lastSeen, "j", joined);
        }
    }

    /** An endpoint that answers for a signed-in user. */
    interface Endpoint {
        Map<String, Object> answer(User me, Map<String, String> p) throws Exception;
    }

    /**
     * The endpoints each area of the app adds (see the *Endpoints classes): by the last segment
     * of the path, and the account operations of path sop by their gt.
     */
    final Map<String, Endpoint> endpoints = new HashMap<>();
    final Map<String, Endpoint> operations = new HashMap<>();
    /** Endpoints that answer without a session (me is null), by the last segment of the path. */
    final Map<String, Endpoint> openEndpoints = new HashMap<>();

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
        s.register();
        System.setProperty(PROP_MODULUS, s.crypto.modulus());
        System.setProperty(PROP_KEY_BLOB, s.crypto.seal(s.crypto.staticKey));
        return s;
    }

    /** The endpoints of each area. */
    private void register() {
        MateEndpoints.register(this);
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
            Map<String, byte[]> parts = new HashMap<>();
            try (InputStream in = ex.getRequestBody()) {
                byte[] body = in.readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/form-data")) {
                    parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), parts);
                } else if (type != null && type.startsWith("application/json")) {
                    params.put("body", new String(body, StandardCharsets.UTF_8));
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            byte[] file;
            synchronized (this) {
                file = path.startsWith("/sp/a/") ? files.get(path.substring(6))
                        : path.startsWith("/gptspeech/") ? files.get(path.substring(11)) : null;
            }
            if (file != null) {
                ex.sendResponseHeaders(200, file.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file);
                }
                return;
            }
            synchronized (this) {
                openPayload(path, params);
                reply = path.endsWith("/sp") ? image(params, parts) : answer(path, params);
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

    /** The parts of a multipart/form-data body, by field name. */
    static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headEnd < 0 || nameAt < 0 || nameAt > headEnd) {
                continue;
            }
            String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            into.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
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
        Endpoint open = openEndpoints.get(path.substring(path.lastIndexOf('/') + 1));
        if (open != null) {
            return open.answer(null, p);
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
        if (path.endsWith("/s")) {
            return message(session.user, p);
        }
        if (path.endsWith("/sg")) {
            return gift(session.user, p);
        }
        if (path.endsWith("/setnn")) {
            // the own alias for another user (t); an empty d clears it
            String alias = p.getOrDefault("d", "");
            if (alias.isEmpty()) {
                session.user.aliases.remove(p.get("t"));
            } else {
                session.user.aliases.put(p.get("t"), alias);
            }
            return json("r", 0);
        }
        if (path.endsWith("/report")) {
            reports.add(json("f", session.user.id, "t", p.getOrDefault("t", ""), "wd", p.getOrDefault("wd", "")));
            return json("r", 0);
        }
        if (path.endsWith("/sop")) {
            return operation(session.user, p);
        }
        Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
        if (endpoint != null) {
            return endpoint.answer(session.user, p);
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
                "j", user.listStamp(), "pts", user.points, "vip", 0, "v", 0, "ut", 0, "type", "n", "e", POLL_HOST, "k", "", "l", "0",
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

    /**
     * A chat message (path s): t the receiver, d the text, m the sender's message time, d2 an
     * optional attribute. It waits as a record "n" for the receiver's next poll.
     */
    private Map<String, Object> message(User from, Map<String, String> p) throws Exception {
        User to = users.get(p.get("t"));
        if (to == null) {
            return json("r", 404);
        }
        JSONObject record = new JSONObject(json("e", "n", "f", from.id, "d", p.getOrDefault("d", ""),
                "n", from.name, "g", from.gender, "ts", System.currentTimeMillis()));
        if (p.containsKey("d2")) {
            record.put("d2", p.get("d2"));
        }
        to.records.add(record);
        return json("r", 0, "m", p.getOrDefault("m", "0"));
    }

    /**
     * A photo for a chat (path sp, multipart): part i the image, part p its thumbnail; t the
     * receiver, m the sender's message time. The files are kept under a new name (thumbnail: the
     * name plus "_s"), served at storage.example/sp/a/, and the receiver's next poll gets a record
     * "np" naming it.
     */
    private Map<String, Object> image(Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        Session session = sessions.get(p.get("s"));
        if (session == null) {
            return json("r", 103);
        }
        User to = users.get(p.get("t"));
        if (to == null || !parts.containsKey("i") || !parts.containsKey("p")) {
            return json("r", 404);
        }
        deliverPhoto(session.user, to, parts.get("i"), parts.get("p"));
        return json("r", 0, "m", p.getOrDefault("m", "0"));
    }

    /** Keeps a photo and its thumbnail and hands the receiver a record "np" naming them. */
    private String deliverPhoto(User from, User to, byte[] image, byte[] thumb) {
        String name = from.id + "_" + ids.incrementAndGet();
        files.put(name, image);
        files.put(name + "_s", thumb);
        to.records.add(new JSONObject(json("e", "np", "f", from.id, "d", name, "n", from.name,
                "g", from.gender, "ts", System.currentTimeMillis())));
        return name;
    }

    /** A photo sent from one user to another, as if uploaded through path sp; returns its name. */
    public synchronized String sendPhoto(String fromUserId, String toUserId, byte[] image, byte[] thumb) {
        return deliverPhoto(users.get(fromUserId), users.get(toUserId), image, thumb);
    }

    /** A file the server keeps (photos sent in chats), or null. */
    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    /** The records waiting for a user's next poll (copies). */
    public synchronized List<JSONObject> pendingRecords(String userId) {
        return new ArrayList<>(users.get(userId).records);
    }

    /** Points a silent add costs: a chat started again from the history. */
    static final int HISTORY_CHAT_COST = 300;

    /** Operations on the own account (path sop), by gt. */
    private Map<String, Object> operation(User me, Map<String, String> p) throws Exception {
        String gt = p.getOrDefault("gt", "");
        if (gt.equals("get_contacts")) {
            return contacts(me, "1".equals(p.get("d")));
        }
        if (gt.equals("add_contact")) {
            return addContact(me, p);
        }
        if (gt.equals("block") || gt.equals("unblock")) {
            if (!users.containsKey(p.get("d"))) {
                return json("r", 404);
            }
            if (gt.equals("block")) {
                me.blocked.add(p.get("d"));
            } else {
                me.blocked.remove(p.get("d"));
            }
            return json("r", 0);
        }
        Endpoint op = operations.get(gt);
        return op == null ? json("r", 404) : op.answer(me, p);
    }

    /** The friend list: all profiles in "d" (d=1) or only the ids, with "st" per friend, "j" the stamp. */
    private Map<String, Object> contacts(User me, boolean profiles) {
        JSONArray ids = new JSONArray();
        JSONArray list = new JSONArray();
        JSONArray st = new JSONArray();
        for (String id : me.friends) {
            ids.put(id);
            list.put(profiles ? new JSONObject(users.get(id).toJson()) : id);
            // 3: the friend has blocked this user
            st.put(users.get(id).blocked.contains(me.id) ? 3 : 0);
        }
        return json("r", 0, "l", ids, "d", list, "st", st, "j", me.listStamp());
    }

    /**
     * Adds d to the friends: 121 when already there; a silent add (sl=1, a chat started from the
     * history) costs {@link #HISTORY_CHAT_COST} points, 120 when they are not there. Replies the
     * friend's profile with the points left ("pp"), "ts" and the new list stamp ("jj").
     */
    private Map<String, Object> addContact(User me, Map<String, String> p) {
        User friend = users.get(p.get("d"));
        if (friend == null || friend == me) {
            return json("r", 404);
        }
        if (me.friends.contains(friend.id)) {
            return json("r", 121);
        }
        if ("1".equals(p.get("sl"))) {
            if (me.points < HISTORY_CHAT_COST) {
                return json("r", 120);
            }
            me.points -= HISTORY_CHAT_COST;
        }
        me.friends.add(friend.id);
        me.listVersion = (me.listVersion + 1) & 0xf;
        Map<String, Object> m = friend.toJson();
        m.putAll(json("r", 0, "pp", me.points, "ts", System.currentTimeMillis(), "jj", me.listStamp()));
        return m;
    }

    /** The gift catalogue: gift id -> price in points. */
    final Map<String, Integer> giftPrices = new HashMap<>();

    /** Puts a gift into the catalogue at this price. */
    public synchronized void setGiftPrice(String giftId, int price) {
        giftPrices.put(giftId, price);
    }

    /**
     * A gift (path sg): d the gift id, t the receiver, m the sender's message time. The gift's
     * price moves from the sender's points to the receiver's; 120 when the sender has too few.
     */
    private Map<String, Object> gift(User from, Map<String, String> p) {
        Integer price = giftPrices.get(p.get("d"));
        User to = users.get(p.get("t"));
        if (price == null || to == null) {
            return json("r", 404);
        }
        if (from.points < price) {
            return json("r", 120);
        }
        from.points -= price;
        to.points += price;
        return json("r", 0, "pts", from.points, "ts", System.currentTimeMillis(), "m", p.getOrDefault("m", "0"));
    }

    /** Sets a user's points, as when they were spent or bought elsewhere. */
    public synchronized void setPoints(String userId, int points) {
        users.get(userId).points = points;
    }

    /** A user's points as the server holds them. */
    public synchronized int points(String userId) {
        return users.get(userId).points;
    }

    /** Abuse reports received: f the reporter, t the reported user, wd the chat sent along. */
    final List<Map<String, Object>> reports = new ArrayList<>();

    /** The reports received so far (copies). */
    public synchronized List<Map<String, Object>> reports() {
        return new ArrayList<>(reports);
    }

    /** The alias this user gave to another, or null. */
    public synchronized String alias(String userId, String otherId) {
        return users.get(userId).aliases.get(otherId);
    }

    /** The users this user has blocked. */
    public synchronized List<String> blocked(String userId) {
        return new ArrayList<>(users.get(userId).blocked);
    }

    /** A user's friend ids. */
    public synchronized List<String> friends(String userId) {
        return new ArrayList<>(users.get(userId).friends);
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("replacement server up; " + PROP_MODULUS + "=" + System.getProperty(PROP_MODULUS));
        System.out.println(PROP_KEY_BLOB + "=" + System.getProperty(PROP_KEY_BLOB));
        Thread.currentThread().join();
    }
}
