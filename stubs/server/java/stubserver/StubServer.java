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
    /** Other servers the areas start (the room socket), closed with this one. */
    final List<AutoCloseable> companions = new ArrayList<>();
    /**
     * User and session numbers, never handed out twice in one process (as a real server never
     * reuses them): the app keeps data per user number in process-wide state and databases.
     */
    private static final AtomicLong ids = new AtomicLong(100000);

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    /** Files sent through the server (chat photos, avatars, voice intros) by name, and files it serves by path. */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    /** The parts of the multipart request being answered (uploads), by field name. */
    Map<String, byte[]> parts = new HashMap<>();
    /** Paths granted for one PUT upload each (the body is then served there). */
    final java.util.Set<String> uploads = java.util.concurrent.ConcurrentHashMap.newKeySet();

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
        /** VIP until (ms, 0: none), the flags ("ut", region unlock time above bit 9), the last daily bonus. */
        long vip;
        long flags;
        long bonusTime;
        /** Crystals left and earned in all, the last cash-out e-mail, redeem records (newest first). */
        long crystals;
        long crystalsEarned;
        String cashoutEmail = "";
        final List<JSONObject> redeemed = new ArrayList<>();
        /** The push token the user's device registered (operation u_t), or null. */
        String pushToken;
        /** Profile fields: the username ("sm"), hobby codes ("hob"), the voice intro's file ("vd"). */
        String username = "";
        String hobbies = "";
        String voice = "";
        /** Users this one liked, and users that liked this one, in order. */
        final java.util.Set<String> likes = new java.util.LinkedHashSet<>();
        final java.util.Set<String> likedBy = new java.util.LinkedHashSet<>();
        /** The reason given when the account was marked for deletion, else null. */
        String deletion;
        /** Gifts received, oldest first: d gift id, f sender, n sender's name, num, ts. */
        final List<Map<String, Object>> gifts = new ArrayList<>();
        /** This user's rating of the app (c stars, t title, d text, h language, n name, ts), else null. */
        Map<String, Object> rating;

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
    /** Endpoints of outside services the app calls without a session, by their whole path. */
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
    private void register() throws Exception {
        PointsEndpoints.register(this);
        PushEndpoints.register(this);
        ProfileEndpoints.register(this);
        ChatEndpoints.register(this);
        RoomEndpoints.register(this);
        CallEndpoints.register(this);
        MateEndpoints.register(this);
    }

    static SSLContext sslContext() throws Exception {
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

    /** The chat socket, once started: logins then name it, in place of polling. */
    private ChatSocket socket;

    /** Starts the chat socket: from now on, logins are told to receive by it (type "s"). */
    public synchronized void startChatSocket() throws Exception {
        socket = new ChatSocket(this);
    }

    /** Whether this user's app holds the chat socket open. */
    public boolean socketConnected(String userId) {
        return socket != null && socket.connected(userId);
    }

    @Override
    public void close() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (AutoCloseable part : companions) {
            try {
                part.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
                } else if ("PUT".equals(ex.getRequestMethod()) && uploads.remove(path)) {
                    synchronized (this) {
                        files.put(path, body);
                    }
                } else {
                    parseQuery(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            byte[] file;
            synchronized (this) {
                file = path.startsWith("/sp/a/") ? files.get(path.substring(6))
                        : path.startsWith("/a/") ? files.get(path.substring(3))
                        : path.startsWith("/gptspeech/") ? files.get(path.substring(11)) : files.get(path);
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
                this.parts = parts;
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

    Map<String, Object> answer(String path, Map<String, String> p) throws Exception {
        if (path.endsWith("/l")) {
            return login(p);
        }
        if (path.endsWith("/e")) {
            return poll(p);
        }
        if (openEndpoints.containsKey(path)) {
            return openEndpoints.get(path).answer(null, p);
        }
        Session session = sessions.get(p.get("s"));
        if (session == null) {
            return json("r", 103);
        }
        // an area's endpoint under its folder ("chatroom/gp") before the plain names
        Endpoint scoped = endpoints.get(path.substring(path.lastIndexOf('/', path.lastIndexOf('/') - 1) + 1));
        if (scoped != null) {
            return scoped.answer(session.user, p);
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
            // bst: 2 when the asking user has blocked this one (the profile then offers unblock)
            m.put("bst", session.user.blocked.contains(u.id) ? 2 : 0);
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
                "j", user.listStamp(), "pts", user.points, "vip", user.vip, "v", 0, "ut", user.flags, "type", socket == null ? "n" : "s", "e", socket == null ? POLL_HOST : ChatSocket.HOST, "k", "", "l", "0",
                "zc", user.likedBy.size(), "zs", user.likes.size(), "ngr", 0, "c2", user.crystals, "hob", user.hobbies,
                "sm", user.username, "vd", user.voice, "vn", 0));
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

    /** Serves a file at this path (e.g. an animation pack's files, a GIF). */
    public synchronized void putFile(String path, byte[] data) {
        files.put(path, data);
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
        to.gifts.add(json("d", p.get("d"), "f", from.id, "n", from.name, "num", 1, "ts", System.currentTimeMillis()));
        deliverGift(from, to, p.get("d"), price, Integer.parseInt(p.getOrDefault("gt", "0")));
        return json("r", 0, "pts", from.points, "ts", System.currentTimeMillis(), "m", p.getOrDefault("m", "0"));
    }

    /**
     * The receiver's record of a gift ("aha", k "g"): d the gift, num the count, c1 the price (the
     * app shows it as the sender's row does), gt the sender's mode; c2 the receiver's crystals,
     * which this server doesn't keep (0, as at login).
     */
    private void deliverGift(User from, User to, String giftId, int price, int mode) {
        to.records.add(new JSONObject(json("e", "aha", "k", "g", "f", from.id, "n", from.name, "g", from.gender,
                "d", giftId, "num", 1, "c1", price, "c2", to.crystals, "gt", mode, "ts", System.currentTimeMillis())));
    }

    /** A gift sent from one user to another in a chat, as through path sg; false when refused. */
    public synchronized boolean sendGift(String fromUserId, String toUserId, String giftId) {
        Map<String, String> p = new HashMap<>();
        p.put("d", giftId);
        p.put("t", toUserId);
        return Integer.valueOf(0).equals(gift(users.get(fromUserId), p).get("r"));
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

    /** The push token a user's device registered, or null. */
    public synchronized String pushToken(String userId) {
        return users.get(userId).pushToken;
    }

    /** The users this user has blocked. */
    public synchronized List<String> blocked(String userId) {
        return new ArrayList<>(users.get(userId).blocked);
    }

    /** A user blocks another, as through path sop gt block. */
    public synchronized void block(String userId, String otherId) {
        users.get(userId).blocked.add(otherId);
    }

    /** A user's friend ids. */
    public synchronized List<String> friends(String userId) {
        return new ArrayList<>(users.get(userId).friends);
    }

    /** What the points area keeps: paid orders, offers, redeem items, cash-outs. */
    final PointsEndpoints.State shop = new PointsEndpoints.State();

    /** The store reports an order as paid: its purchase token and product id. */
    public synchronized void addOrder(String purchaseToken, String productId) {
        shop.orders.put(purchaseToken, productId);
    }

    /** Puts an offer on the wall: the app's package id, the points it gives, a description. */
    public synchronized void addOffer(String packageId, int points, String description) {
        shop.offers.add(new String[] {packageId, String.valueOf(points), description});
    }

    /** A user's VIP end (ms; 0: none), as when a subscription was bought earlier. */
    public synchronized void setVip(String userId, long until) {
        users.get(userId).vip = until;
    }

    public synchronized long vip(String userId) {
        return users.get(userId).vip;
    }

    /** A user's country code, as the profile holds it. */
    public synchronized void setCountry(String userId, String country) {
        users.get(userId).country = country;
    }

    /** A user's region flags ("ut"). */
    public synchronized long flags(String userId) {
        return users.get(userId).flags;
    }

    /** Sets a user's flags ("ut"), as the service does; bit value 4: the account is suspended. */
    public synchronized void setFlags(String userId, long flags) {
        users.get(userId).flags = flags;
    }

    /** A user's crystals: left and earned in all. */
    public synchronized void setCrystals(String userId, long left, long earned) {
        users.get(userId).crystals = left;
        users.get(userId).crystalsEarned = earned;
    }

    public synchronized long crystals(String userId) {
        return users.get(userId).crystals;
    }

    /** Puts an item into the redeem shop: its type, name and crystal cost. */
    public synchronized void addRedeemItem(int type, String name, int cost) {
        shop.redeemItems.put(type, new JSONObject(json("gt", type, "n", name, "d", cost, "link", "", "c", new JSONArray())));
    }

    /** The redeem records of a user, newest first (copies). */
    public synchronized List<JSONObject> redeemed(String userId) {
        return new ArrayList<>(users.get(userId).redeemed);
    }

    /** The cash-outs asked for: h the user, k the option, em the e-mail. */
    public synchronized List<Map<String, Object>> cashouts() {
        return new ArrayList<>(shop.cashouts);
    }

    /** The voice rooms (RoomEndpoints). */
    RoomEndpoints rooms;

    /** A new session for a user, as after a login; returns its id. */
    public synchronized String addSession(String userId) {
        Session session = new Session("s" + ids.incrementAndGet(), WireCrypto.randomKey(), users.get(userId));
        sessions.put(session.id, session);
        return session.id;
    }

    /** Makes a user's room as the create call does; returns its key. */
    public synchronized String addRoom(String userId, String name) {
        RoomEndpoints.Room room = new RoomEndpoints.Room(RoomEndpoints.keyOf(users.get(userId)), users.get(userId));
        room.name = name;
        rooms.rooms.put(room.key, room);
        return room.key;
    }

    /** A room's ten seats ("" free, "0" locked, else the user key on it), or null without the room. */
    public synchronized List<String> roomSeats(String roomKey) {
        RoomEndpoints.Room room = rooms.rooms.get(roomKey);
        return room == null ? null : new ArrayList<>(java.util.Arrays.asList(room.seats));
    }

    /** The user keys in a room. */
    public synchronized List<String> roomUsers(String roomKey) {
        return new ArrayList<>(rooms.rooms.get(roomKey).present.keySet());
    }

    /** A user follows a room, as the follow call does. */
    public synchronized void followRoom(String userId, String roomKey) {
        rooms.rooms.get(roomKey).followers.add(userId);
    }

    /** The ids of a room's followers. */
    public synchronized List<String> roomFollowers(String roomKey) {
        return new ArrayList<>(rooms.rooms.get(roomKey).followers);
    }

    /** Sets a room's password hash, as its owner does (empty: none). */
    public synchronized void setRoomPassword(String roomKey, String hash) {
        rooms.rooms.get(roomKey).pwd = hash;
    }

    /** The user keys blocked in a room. */
    public synchronized List<String> roomBlocked(String roomKey) {
        return new ArrayList<>(rooms.rooms.get(roomKey).blocked);
    }

    /** Blocks a user in a room, as its owner does. */
    public synchronized void blockInRoom(String roomKey, String userKey) {
        rooms.rooms.get(roomKey).blocked.add(userKey);
    }

    /** Closes a room: it is gone from the server (its users' sockets stay open). */
    public synchronized void closeRoom(String roomKey) {
        rooms.rooms.remove(roomKey);
    }

    /** The service bans a user from the rooms: the user's room socket is told (e "ban"). */
    public synchronized void banFromRooms(String roomKey, String userKey) {
        rooms.rooms.get(roomKey).present.get(userKey).send(
                new JSONObject(json("e", "ban", "bants", System.currentTimeMillis())).toString());
    }

    /** How many other users' rooms a user may enter in a day. */
    public synchronized void setDailyRoomLimit(String userId, int rooms) {
        this.rooms.dailyRooms.put(userId, rooms);
    }

    /** Sets a room's background, as its owner does with update. */
    public synchronized void setRoomBackground(String roomKey, String background) {
        rooms.rooms.get(roomKey).background = background;
    }

    /** A room's background (an effect key or a picture's code, "" for none). */
    public synchronized String roomBackground(String roomKey) {
        return rooms.rooms.get(roomKey).background;
    }

    /** A room's picture (its img key, "" for none). */
    public synchronized String roomImage(String roomKey) {
        return rooms.rooms.get(roomKey).image;
    }

    /** A room's name. */
    public synchronized String roomName(String roomKey) {
        return rooms.rooms.get(roomKey).name;
    }

    /** A room's password hash ("" for none). */
    public synchronized String roomPassword(String roomKey) {
        return rooms.rooms.get(roomKey).pwd;
    }

    /** The user keys of a room's admins. */
    public synchronized List<String> roomAdmins(String roomKey) {
        return new ArrayList<>(rooms.rooms.get(roomKey).admins);
    }

    /** A room's experience (grown by the gifts sent in it). */
    public synchronized long roomExp(String roomKey) {
        return rooms.rooms.get(roomKey).exp;
    }

    /** The user keys a room's owner muted, while the mute lasts. */
    public synchronized List<String> roomMuted(String roomKey) {
        List<String> muted = new ArrayList<>();
        rooms.rooms.get(roomKey).forbidden.forEach((k, until) -> {
            if (until > System.currentTimeMillis()) {
                muted.add(k);
            }
        });
        return muted;
    }

    /** Runs the server alone until the process is stopped. */
    public static void main(String[] args) throws Exception {
        StubServer s = start();
        System.out.println("replacement server up; " + PROP_MODULUS + "=" + System.getProperty(PROP_MODULUS));
        System.out.println(PROP_KEY_BLOB + "=" + System.getProperty(PROP_KEY_BLOB));
        Thread.currentThread().join();
    }
}
