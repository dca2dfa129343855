package stubserver;

import static stubserver.StubServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The voice rooms (api.example/chatroom/*, rooms.example/chatroom/gu and the room socket
 * wss://rooms.example/chatroom/{session}/l). A room belongs to one user and has that user's room
 * key ("l_" + user id); it keeps its name, status, password hash, background, experience,
 * followers, admins, blocked users, the ten seats ("" free, "0" locked, else the user on it), each
 * seat's price and the users in it. The socket's server (MockWebServer, which can upgrade to a
 * WebSocket) listens on rooms.example's own loopback address (stubs/server/hosts) and answers its
 * plain requests through the main server.
 */
final class RoomEndpoints {

    /** Ten seats; taking one costs its price in points, the room's owner pays nothing. */
    static final int SEATS = 10;
    static final int SEAT_PRICE = 10;
    /** The "type" whose users the app names "l_" + id, and the icon id the app puts before the id. */
    static final String PREFIX = "l";

    static final class Room {
        final String key;
        final StubServer.User owner;
        String name = "";
        String status = "";
        String image = "";
        String background = "";
        String announcement = "";
        String pwd = "";
        String language = "";
        long exp;
        long activeTs = System.currentTimeMillis();
        long seq = -1;
        final String[] seats = new String[SEATS];
        final int[] prices = new int[SEATS];
        final Set<String> followers = new LinkedHashSet<>();
        /** When each follower followed. */
        final Map<String, Long> followedAt = new HashMap<>();
        final Set<String> admins = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        /** Users the owner muted (forbid), until when (ms). */
        final Map<String, Long> forbidden = new HashMap<>();
        /** The gifts sent in the room: sender key, points, time, receiver key, gift key, count. */
        final List<Object[]> gifts = new ArrayList<>();
        /** The users in the room (user key -> their socket). */
        final Map<String, WebSocket> present = new LinkedHashMap<>();

        Room(String key, StubServer.User owner) {
            this.key = key;
            this.owner = owner;
            Arrays.fill(seats, "");
            Arrays.fill(prices, SEAT_PRICE);
        }

        JSONObject toJson(String viewer) throws Exception {
            JSONObject o = new JSONObject(json("k", key, "n", name, "img", image, "sm", status, "exp", exp,
                    "p", present.size(), "cc", owner.country, "ts", activeTs, "announce", announcement, "bg", background,
                    "fc", followers.size(), "fl", followers.contains(viewer) ? 1 : 0, "seq", seq));
            // only whether there is one: the hash stays here
            o.put("pwd", pwd.isEmpty() ? "" : "1");
            return o;
        }
    }

    private final StubServer server;
    /** Each user's daily check-in: days in the current run (1-7) and the last day claimed. */
    final Map<String, long[]> checkIns = new HashMap<>();
    /** The EXP one daily check-in adds to the user's own room. */
    static final int DAILY_EXP = 10;
    /** Rooms by key, in the order they were made. */
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** How many other users' rooms a user may enter in a day (419 past it; by user id, else 100), and the rooms each entered ("id:day"). */
    final Map<String, Integer> dailyRooms = new HashMap<>();
    final Map<String, Set<String>> entered = new HashMap<>();

    private RoomEndpoints(StubServer server) {
        this.server = server;
    }

    static String keyOf(StubServer.User u) {
        return PREFIX + "_" + u.id;
    }

    private StubServer.User userOf(String key) {
        return key != null && key.startsWith(PREFIX + "_") ? server.users.get(key.substring(PREFIX.length() + 1)) : null;
    }

    /** Text the app URL-encodes itself before the form encoding. */
    private static String text(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? null : URLDecoder.decode(v, StandardCharsets.UTF_8);
    }

    static void register(StubServer s) throws Exception {
        RoomEndpoints r = new RoomEndpoints(s);
        s.rooms = r;
        s.endpoints.put("chatroom/gp", r::detail);
        s.endpoints.put("chatroom/create", r::create);
        s.endpoints.put("chatroom/search", r::search);
        s.endpoints.put("chatroom/search_name", r::searchName);
        s.endpoints.put("chatroom/myl", r::followedRooms);
        s.endpoints.put("chatroom/follow", (me, p) -> r.follow(me, p, true));
        s.endpoints.put("chatroom/unfollow", (me, p) -> r.follow(me, p, false));
        s.endpoints.put("chatroom/gr", r::roomInfo);
        s.endpoints.put("chatroom/gu", r::users);
        s.endpoints.put("chatroom/report", r::report);
        s.endpoints.put("chatroom/block", r::block);
        s.endpoints.put("chatroom/update", r::update);
        s.endpoints.put("chatroom/giftlist", r::giftList);
        s.endpoints.put("chatroom/grank", r::giftRanking);
        s.endpoints.put("chatroom/cr", r::followers);
        s.endpoints.put("chatroom/remove_follow", r::removeFollower);
        s.endpoints.put("chatroom/set_admin", r::setAdmin);
        s.endpoints.put("chatroom/g_h", r::giftHistory);
        s.endpoints.put("chatroom/bonus", r::dailyBonus);
        s.endpoints.put("chatroom/music_list", r::musicList);
        s.endpoints.put("chatroom/ua", r::uploadTarget);
        r.startSocket();
    }

    /** The user's detail and own room (t a user key, else the caller), with the icon hosts. */
    private Map<String, Object> detail(StubServer.User me, Map<String, String> p) throws Exception {
        StubServer.User u = p.containsKey("t") ? userOf(p.get("t")) : me;
        if (u == null) {
            return json("r", 404);
        }
        Room room = rooms.get(keyOf(u));
        Map<String, Object> m = json("r", 0, "exp", room == null ? 0 : room.exp, "gold", u.points,
                "info", new JSONArray().put(new JSONObject(json("type", PREFIX, "img", "avatars-cdn.example/c/avatar", "id", 4))));
        if (room != null) {
            m.put("d", room.toJson(me.id));
        }
        return m;
    }

    /** The caller's own room; 420 when there is one already. */
    private Map<String, Object> create(StubServer.User me, Map<String, String> p) {
        if (rooms.containsKey(keyOf(me))) {
            return json("r", 420);
        }
        Room room = new Room(keyOf(me), me);
        room.name = text(p, "n") == null ? me.name : text(p, "n");
        room.status = text(p, "sm") == null ? "" : text(p, "sm");
        room.language = p.getOrDefault("lan", "");
        rooms.put(room.key, room);
        return json("r", 0, "k", room.key);
    }

    /** All rooms, the most recently active first, in one page ("gt" -1: the last). */
    private Map<String, Object> search(StubServer.User me, Map<String, String> p) throws Exception {
        List<Room> list = new ArrayList<>(rooms.values());
        list.sort((a, b) -> Long.compare(b.activeTs, a.activeTs));
        JSONArray d = new JSONArray();
        for (Room room : list) {
            if (!room.blocked.contains(keyOf(me))) {
                d.put(room.toJson(me.id));
            }
        }
        return json("r", 0, "d", d, "gt", -1);
    }

    /**
     * Rooms whose name holds n (any case), the most recently active first, 20 a page; a page after
     * the first starts below the "ts" of the last room it had.
     */
    private Map<String, Object> searchName(StubServer.User me, Map<String, String> p) throws Exception {
        String name = text(p, "n").toLowerCase(java.util.Locale.ROOT);
        long before = p.containsKey("ts") ? Long.parseLong(p.get("ts")) : Long.MAX_VALUE;
        List<Room> list = new ArrayList<>(rooms.values());
        list.sort((a, b) -> Long.compare(b.activeTs, a.activeTs));
        JSONArray d = new JSONArray();
        for (Room room : list) {
            if (d.length() < 20 && room.activeTs < before && room.name.toLowerCase(java.util.Locale.ROOT).contains(name)
                    && !room.blocked.contains(keyOf(me))) {
                d.put(room.toJson(me.id));
            }
        }
        return json("r", 0, "d", d);
    }

    /** The rooms the caller follows from the offset "of" on, with their order in "l". */
    private Map<String, Object> followedRooms(StubServer.User me, Map<String, String> p) throws Exception {
        JSONArray d = new JSONArray();
        JSONArray order = new JSONArray();
        int skip = p.containsKey("of") ? Integer.parseInt(p.get("of")) : 0;
        for (Room room : rooms.values()) {
            if (room.followers.contains(me.id) && skip-- <= 0) {
                d.put(room.toJson(me.id));
                order.put(room.key);
            }
        }
        return json("r", 0, "d", d, "l", order);
    }

    private Map<String, Object> follow(StubServer.User me, Map<String, String> p, boolean follow) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        if (follow) {
            room.followers.add(me.id);
            room.followedAt.put(me.id, System.currentTimeMillis());
        } else {
            room.followers.remove(me.id);
        }
        return json("r", 0);
    }

    /** A room (gt=1: the room with its users, seats and admins; block=1: its blocked users in d.b). */
    private Map<String, Object> roomInfo(StubServer.User me, Map<String, String> p) throws Exception {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        if ("1".equals(p.get("block"))) {
            return json("r", 0, "d", new JSONObject().put("b", new JSONArray(room.blocked)));
        }
        JSONObject d = room.toJson(me.id);
        JSONArray users = new JSONArray();
        for (String key : room.present.keySet()) {
            StubServer.User u = userOf(key);
            users.put(new JSONObject(json("h", key, "img", u.avatar, "n", u.name, "g", u.gender, "sm", "", "ut", 0, "nn", 0)));
        }
        d.put("u", users).put("s", new JSONArray(room.seats)).put("adm", new JSONArray(room.admins));
        return json("r", 0, "ts", System.currentTimeMillis(), "d", d);
    }

    /** Users by key (d, comma-separated), grouped by their prefix, each with its bare id in "h". */
    private Map<String, Object> users(StubServer.User me, Map<String, String> p) throws Exception {
        JSONArray list = new JSONArray();
        for (String key : p.getOrDefault("d", "").split(",")) {
            StubServer.User u = userOf(key);
            if (u != null) {
                list.put(new JSONObject(json("h", u.id, "n", u.name, "g", u.gender, "img", u.avatar, "sm", "",
                        "is_vip", u.vip > System.currentTimeMillis() ? 1 : 0, "ut", 0, "nn", 0)));
            }
        }
        return json("r", 0, "d", new JSONObject().put(PREFIX, list));
    }

    private Map<String, Object> report(StubServer.User me, Map<String, String> p) {
        server.reports.add(json("f", me.id, "t", p.getOrDefault("t", ""), "k", p.getOrDefault("k", ""),
                "gt", p.getOrDefault("gt", ""), "wd", p.getOrDefault("wd", "")));
        return json("r", 0);
    }

    /** Blocks (d=1) or unblocks user t in room k: the owner's or an admin's call. */
    private Map<String, Object> block(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        if (!canManage(room, keyOf(me))) {
            return json("r", 403);
        }
        String target = p.getOrDefault("t", "");
        if ("1".equals(p.get("d"))) {
            room.blocked.add(target);
            WebSocket socket = room.present.get(target);
            StubServer.User u = userOf(target);
            if (u != null) {
                broadcast(room, json("e", "block", "h", target, "n", u.name, "img", u.avatar, "g", u.gender), null);
            }
            leave(room, target);
            if (socket != null) {
                socket.close(1000, "blocked");
            }
        } else {
            room.blocked.remove(target);
        }
        return json("r", 0);
    }

    /** The owner changes the room's fields (n, sm, img, bg, pwd, announce); the room hears "update". */
    private Map<String, Object> update(StubServer.User me, Map<String, String> p) throws Exception {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        if (!canManage(room, keyOf(me))) {
            return json("r", 403);
        }
        JSONObject d = new JSONObject();
        if (p.containsKey("n")) {
            d.put("n", room.name = text(p, "n"));
        }
        if (p.containsKey("sm")) {
            d.put("sm", room.status = text(p, "sm"));
        }
        if (p.containsKey("img")) {
            d.put("img", room.image = p.get("img"));
        }
        if (p.containsKey("bg")) {
            d.put("bg", room.background = p.get("bg"));
        }
        if (p.containsKey("announce")) {
            d.put("announce", room.announcement = text(p, "announce"));
        }
        if (p.containsKey("pwd")) {
            room.pwd = p.get("pwd");
            d.put("pwd", room.pwd.isEmpty() ? "" : "1");
        }
        broadcast(room, json("e", "update", "d", d, "f", ""), null);
        return json("r", 0);
    }

    /** The gifts of the catalogue that the room panel can show: keys that end in "_" + their price. */
    private Map<String, Object> giftList(StubServer.User me, Map<String, String> p) {
        JSONArray d = new JSONArray();
        for (Map.Entry<String, Integer> gift : new java.util.TreeMap<>(server.giftPrices).entrySet()) {
            if (gift.getKey().endsWith("_" + gift.getValue())) {
                d.put(gift.getKey());
            }
        }
        return json("r", 0, "d", d);
    }

    /** The room's givers by the points they sent: in the last day ("d") and week ("w"), most first. */
    private Map<String, Object> giftRanking(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        long now = System.currentTimeMillis();
        return json("r", 0, "d", ranking(room, now - 24 * 3600_000L), "w", ranking(room, now - 7 * 24 * 3600_000L));
    }

    private static JSONArray ranking(Room room, long since) {
        Map<String, Integer> sums = new LinkedHashMap<>();
        for (Object[] gift : room.gifts) {
            if ((Long) gift[2] >= since) {
                sums.merge((String) gift[0], (Integer) gift[1], Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(sums.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> e : list) {
            out.put(new JSONObject(json("h", e.getKey(), "pts", e.getValue())));
        }
        return out;
    }

    /** A room's followers (k), 20 from offset "of": user key "h", the points they gave in it "exp", "ts" when they followed. */
    private Map<String, Object> followers(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        int offset = Integer.parseInt(p.getOrDefault("of", "0"));
        JSONArray d = new JSONArray();
        List<String> ids = new ArrayList<>(room.followers);
        for (int i = offset; i < ids.size() && i < offset + 20; i++) {
            String key = PREFIX + "_" + ids.get(i);
            long exp = 0;
            for (Object[] gift : room.gifts) {
                if (key.equals(gift[0])) {
                    exp += (Integer) gift[1];
                }
            }
            d.put(new JSONObject(json("h", key, "exp", exp, "ts", room.followedAt.getOrDefault(ids.get(i), 0L))));
        }
        return json("r", 0, "d", d);
    }

    /** The owner or an admin removes follower t (a user key) from room k. */
    private Map<String, Object> removeFollower(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        StubServer.User u = userOf(p.get("t"));
        if (!canManage(room, keyOf(me)) && u != me) {
            return json("r", 403);
        }
        if (u != null) {
            room.followers.remove(u.id);
        }
        return json("r", 0);
    }

    /** The owner makes user t an admin of room k (gt=1) or no longer one (gt=0). */
    private Map<String, Object> setAdmin(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("k"));
        if (room == null) {
            return json("r", 421);
        }
        if (room.owner != me || userOf(p.get("t")) == null) {
            return json("r", 412);
        }
        if ("1".equals(p.get("gt"))) {
            room.admins.add(p.get("t"));
        } else {
            room.admins.remove(p.get("t"));
        }
        return json("r", 0);
    }

    /** The caller's gifts in all rooms, sent (gt=1) or received (gt=2), newest first, 20 before "ts". */
    private Map<String, Object> giftHistory(StubServer.User me, Map<String, String> p) {
        boolean sent = "1".equals(p.get("gt"));
        long before = p.containsKey("ts") ? Long.parseLong(p.get("ts")) : Long.MAX_VALUE;
        List<Object[]> gifts = new ArrayList<>();
        for (Room room : rooms.values()) {
            for (Object[] gift : room.gifts) {
                if (keyOf(me).equals(gift[sent ? 0 : 3]) && (Long) gift[2] < before) {
                    gifts.add(gift);
                }
            }
        }
        gifts.sort((a, b) -> Long.compare((Long) b[2], (Long) a[2]));
        JSONArray d = new JSONArray();
        for (int i = 0; i < gifts.size() && i < 20; i++) {
            Object[] g = gifts.get(i);
            d.put(new JSONObject(json("f", g[0], "t", g[3], "d", g[4], "n", g[5], "pts", g[1], "ts", g[2])));
        }
        return json("r", 0, "d", d);
    }

    /**
     * The daily check-in on the caller's own day number ("day"): without "d" the days claimed in
     * the current run ("k", 0-6 before a new claim) and whether today is open ("can"); d=1 claims
     * today, adding DAILY_EXP ("ae") to the caller's room; a missed day starts a new run.
     */
    private Map<String, Object> dailyBonus(StubServer.User me, Map<String, String> p) {
        long day = Long.parseLong(p.getOrDefault("day", "0"));
        long[] run = checkIns.getOrDefault(me.id, new long[] {0, Long.MIN_VALUE});
        boolean today = run[1] == day;
        long days = today ? run[0] : run[1] == day - 1 ? run[0] % 7 : 0;
        if (!p.containsKey("d")) {
            return json("r", 0, "k", days, "can", today ? 0 : 1);
        }
        if (!"1".equals(p.get("d")) || today) {
            return json("r", 400);
        }
        checkIns.put(me.id, new long[] {days + 1, day});
        Room room = rooms.get(keyOf(me));
        if (room != null) {
            room.exp += DAILY_EXP;
        }
        return json("r", 0, "k", days + 1, "ae", DAILY_EXP);
    }

    /** The background music the server holds (files /0music/{dynamic,happy,soothing}/KEY.mp3) as keys in d1, d2, d3. */
    private Map<String, Object> musicList(StubServer.User me, Map<String, String> p) {
        String[] types = {"dynamic", "happy", "soothing"};
        Map<String, Object> reply = json("r", 0);
        for (int i = 0; i < types.length; i++) {
            JSONArray keys = new JSONArray();
            String dir = "/0music/" + types[i] + "/";
            for (String path : server.files.keySet()) {
                if (path.startsWith(dir) && path.endsWith(".mp3")) {
                    keys.put(path.substring(dir.length(), path.length() - 4));
                }
            }
            reply.put("d" + (i + 1), keys);
        }
        return reply;
    }

    /**
     * Where the caller may PUT one room picture (d), served there afterwards at
     * avatars-cdn.example/c/avatar/{k}; k is what update then sets as the room's img.
     */
    private Map<String, Object> uploadTarget(StubServer.User me, Map<String, String> p) {
        String key = "room_" + me.id + "_" + System.nanoTime() + ".jpg";
        server.uploads.add("/c/avatar/" + key);
        return json("r", 0, "d", "https://avatars-cdn.example/c/avatar/" + key, "k", key);
    }

    private static boolean canManage(Room room, String userKey) {
        return keyOf(room.owner).equals(userKey) || room.admins.contains(userKey);
    }

    // ---- the room socket ----

    private void startSocket() throws Exception {
        MockWebServer socketServer = new MockWebServer();
        socketServer.useHttps(StubServer.sslContext().getSocketFactory(), false);
        socketServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                if (path.endsWith("/l") && request.getHeader("Upgrade") != null) {
                    String sid = path.substring("/chatroom/".length(), path.length() - 2);
                    return new MockResponse().withWebSocketUpgrade(new Connection(sid));
                }
                // plain requests to rooms.example (gu) go to the main server
                Map<String, String> params = new HashMap<>();
                StubServer.parseQuery(request.getRequestUrl().encodedQuery(), params);
                StubServer.parseQuery(request.getBody().readUtf8(), params);
                Map<String, Object> reply;
                try {
                    synchronized (server) {
                        reply = server.answer(path, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = json("r", 888);
                }
                return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(new JSONObject(reply).toString());
            }
        });
        socketServer.start(InetAddress.getByName("rooms.example"), Integer.getInteger("stub.https.port", 443));
        server.companions.add(socketServer);
    }

    /** One app's socket: the session's user, and the room it joined. */
    private final class Connection extends WebSocketListener {
        private final String sid;
        private String me;
        private Room room;

        Connection(String sid) {
            this.sid = sid;
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            synchronized (server) {
                try {
                    JSONObject cmd = new JSONObject(text);
                    StubServer.Session session = server.sessions.get(sid);
                    if (session == null) {
                        socket.close(1008, "no session");
                        return;
                    }
                    me = keyOf(session.user);
                    Map<String, Object> reply = command(socket, session.user, cmd);
                    if (reply != null) {
                        reply.put("m", cmd.optString("m"));
                        socket.send(new JSONObject(reply).toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            gone(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            gone(socket);
        }

        private void gone(WebSocket socket) {
            synchronized (server) {
                if (room != null && room.present.get(me) == socket) {
                    leave(room, me);
                }
                room = null;
            }
        }

        private Map<String, Object> command(WebSocket socket, StubServer.User user, JSONObject cmd) throws Exception {
            String name = cmd.optString("cmd");
            if (name.equals("join")) {
                Room to = rooms.get(cmd.optString("k"));
                if (to == null) {
                    return json("r", 421);
                }
                if (to.blocked.contains(me)) {
                    return json("r", 424);
                }
                boolean owner = to.owner == user;
                if (!owner && !to.pwd.isEmpty() && !to.pwd.equals(cmd.optString("pwd"))) {
                    return json("r", 416);
                }
                Set<String> today = entered.computeIfAbsent(user.id + ":" + java.time.LocalDate.now(), d -> new LinkedHashSet<>());
                if (!owner && !today.contains(to.key) && today.size() >= dailyRooms.getOrDefault(user.id, 100)) {
                    return json("r", 419);
                }
                if (!owner) {
                    today.add(to.key);
                }
                if (room != null && room != to) {
                    leave(room, me);
                }
                room = to;
                boolean again = to.present.containsKey(me);
                to.present.put(me, socket);
                to.activeTs = System.currentTimeMillis();
                if (!again) {
                    broadcast(to, json("e", "join", "h", me, "p", to.present.size(), "ts", to.activeTs,
                            "n", cmd.optString("n", user.name), "img", cmd.optString("img", ""), "g", cmd.optInt("g"),
                            "sm", cmd.optString("sm", ""), "ut", cmd.optLong("ut"), "nn", cmd.optLong("nn")), me);
                }
                // 417: already in the room (another socket of the same user)
                return json("r", again ? 417 : 0, "k", to.key, "token", "rtc-" + sid + "-" + to.key,
                        "p", Arrays.asList(to.seats).indexOf(me));
            }
            if (room == null || !room.key.equals(cmd.optString("k"))) {
                return json("r", 421);
            }
            switch (name) {
                case "leave":
                    leave(room, me);
                    room = null;
                    return null;
                case "msg":
                    room.seq++;
                    broadcast(room, json("e", "msg", "f", me, "d", cmd.optString("d")), me);
                    return json("r", 0);
                case "price":
                    return json("r", 0, "d", new JSONArray(room.prices));
                case "up": {
                    int seat = cmd.optInt("p", -1);
                    if (seat < 0 || seat >= SEATS) {
                        return json("r", 404);
                    }
                    if (!room.seats[seat].isEmpty()) {
                        return json("r", room.seats[seat].equals("0") ? 423 : 422);
                    }
                    int price = room.owner == user ? 0 : room.prices[seat];
                    if (user.points < price) {
                        return json("r", 120);
                    }
                    user.points -= price;
                    int was = Arrays.asList(room.seats).indexOf(me);
                    if (was >= 0) {
                        room.seats[was] = "";
                    }
                    room.seats[seat] = me;
                    broadcast(room, json("e", "up", "p", seat, "h", me), me);
                    return json("r", 0, "pts", user.points, "ts", System.currentTimeMillis());
                }
                case "down": {
                    int seat = cmd.optInt("p", -1);
                    if (seat < 0 || seat >= SEATS || !room.seats[seat].equals(me)) {
                        return json("r", 404);
                    }
                    room.seats[seat] = "";
                    broadcast(room, json("e", "down", "h", me, "p", seat), me);
                    return json("r", 0);
                }
                case "edit": {
                    if (!canManage(room, me)) {
                        return json("r", 403);
                    }
                    String[] flags = cmd.optString("d").split(",");
                    for (int i = 0; i < SEATS && i < flags.length; i++) {
                        if (flags[i].equals("0")) {
                            room.seats[i] = "0";
                        } else if (room.seats[i].equals("0")) {
                            room.seats[i] = "";
                        }
                    }
                    broadcast(room, json("e", "edit", "d", cmd.optString("d")), me);
                    return json("r", 0);
                }
                case "gift": {
                    Integer price = server.giftPrices.get(cmd.optString("d"));
                    int count = cmd.optInt("n", 1);
                    String to = cmd.optString("t");
                    StubServer.User receiver = to.equals("0") ? room.owner : userOf(to);
                    if (price == null || receiver == null || count < 1) {
                        return json("r", 404);
                    }
                    if (user.points < price * count) {
                        return json("r", 120);
                    }
                    user.points -= price * count;
                    receiver.points += price * count;
                    long exp0 = room.exp;
                    room.exp += (long) price * count;
                    room.gifts.add(new Object[] {me, price * count, System.currentTimeMillis(),
                            keyOf(receiver), cmd.optString("d"), count});
                    broadcast(room, json("e", "gift", "f", me, "t", to, "d", cmd.optString("d"), "k", room.key,
                            "n", count, "exp", room.exp, "exp0", exp0), me);
                    return json("r", 0, "pts", user.points, "ts", System.currentTimeMillis(), "exp", room.exp, "exp0", exp0);
                }
                case "kick": {
                    String target = cmd.optString("t");
                    int seat = Arrays.asList(room.seats).indexOf(target);
                    if (!canManage(room, me) || seat < 0) {
                        return json("r", 403);
                    }
                    room.seats[seat] = "";
                    broadcast(room, json("e", "down", "h", target, "p", seat), null);
                    return json("r", 0);
                }
                case "forbid": {
                    if (!canManage(room, me)) {
                        return json("r", 403);
                    }
                    int seconds = cmd.optInt("dur");
                    if (seconds > 0) {
                        room.forbidden.put(cmd.optString("t"), System.currentTimeMillis() + seconds * 1000L);
                    } else {
                        room.forbidden.remove(cmd.optString("t"));
                    }
                    return json("r", 0);
                }
                default:
                    return json("r", 404);
            }
        }
    }

    /** A user leaves the room: off the seat, out of the list; the others hear it. */
    private void leave(Room room, String userKey) {
        int seat = Arrays.asList(room.seats).indexOf(userKey);
        if (seat >= 0) {
            room.seats[seat] = "";
            broadcast(room, json("e", "down", "h", userKey, "p", seat), userKey);
        }
        if (room.present.remove(userKey) != null) {
            broadcast(room, json("e", "leave", "h", userKey, "p", room.present.size(), "ts", System.currentTimeMillis()), null);
        }
    }

    /** An event to everyone in the room but one (null: everyone). */
    private static void broadcast(Room room, Map<String, Object> event, String except) {
        String text = new JSONObject(event).toString();
        for (Map.Entry<String, WebSocket> e : room.present.entrySet()) {
            if (!e.getKey().equals(except)) {
                e.getValue().send(text);
            }
        }
    }
}
