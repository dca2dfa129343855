package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Video match and calls: the match queue (call, endcall), friend calls (friendcall, accept,
 * decline, frienddecline, friendend, startcall) and the rooms' signalling (rtc: join,
 * send, poll, leave). A match pairs two waiting users; a call reaches the callee as a record for
 * its next poll ("aha" records that the app's PushHandler reads). Users that tests hold on the
 * server take part through the helpers below (waitForMatch, joinRoom, sendToRoom, ...).
 */
public final class CallEndpoints {

    /** Points a match with a gender filter costs. */
    static final int FILTER_COST = 8;
    /** An offered call older than this can no longer be accepted (211). */
    static final long ACCEPT_WINDOW_MS = 45_000;

    static final class Room {
        final String id;
        final boolean friendCall;
        /** The user that waited or called, and the one that was matched or called. */
        final String caller;
        String callee;
        boolean video = true;
        final long created = System.currentTimeMillis();
        long started;
        boolean accepted;
        boolean ended;
        int duration;
        /** Signalling clients in the room: client id -> user id, and their undelivered messages. */
        final Map<String, String> clients = new LinkedHashMap<>();
        final Map<String, List<JSONObject>> inbox = new HashMap<>();
        /** Messages sent while nobody else was in the room; the next one to join gets them. */
        final List<JSONObject> waiting = new ArrayList<>();
        /** Clients whose side the server plays (users held by tests). */
        final Set<String> held = new LinkedHashSet<>();

        Room(String id, boolean friendCall, String caller) {
            this.id = id;
            this.friendCall = friendCall;
            this.caller = caller;
        }

        String other(String userId) {
            return userId.equals(caller) ? callee : caller;
        }
    }

    private static final Map<StubServer, CallEndpoints> byServer = new WeakHashMap<>();

    private final StubServer s;
    final Map<String, Room> rooms = new LinkedHashMap<>();
    /** Users waiting for a match: user id -> (room, wanted gender or -1). */
    private final Map<String, Object[]> queue = new LinkedHashMap<>();
    private int roomCount = 0;
    private int clientCount = 0;

    private CallEndpoints(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s) {
        CallEndpoints c = new CallEndpoints(s);
        synchronized (byServer) {
            byServer.put(s, c);
        }
        s.endpoints.put("call", (me, p) -> c.match(me, p));
        s.endpoints.put("endcall", (me, p) -> c.endCall(me, p));
        s.endpoints.put("startcall", (me, p) -> c.startCall(me, p));
        s.endpoints.put("friendcall", (me, p) -> c.friendCall(me, p));
        s.endpoints.put("accept", (me, p) -> c.accept(me, p));
        s.endpoints.put("decline", (me, p) -> c.decline(me, p, false));
        s.endpoints.put("frienddecline", (me, p) -> c.decline(me, p, true));
        s.endpoints.put("friendend", (me, p) -> c.friendEnd(me, p));
        s.endpoints.put("rtc", (me, p) -> c.signal(me, p));
    }

    /** The call state of a server (for its tests). */
    public static CallEndpoints of(StubServer s) {
        synchronized (byServer) {
            return byServer.get(s);
        }
    }

    private Room newRoom(boolean friendCall, String caller) {
        Room room = new Room("r" + System.currentTimeMillis() % 100000 + "x" + (++roomCount), friendCall, caller);
        rooms.put(room.id, room);
        return room;
    }

    private JSONObject profile(String userId) {
        return new JSONObject(s.users.get(userId).toJson());
    }

    private void record(String userId, Object... kv) {
        JSONObject r = new JSONObject(StubServer.json(kv));
        s.users.get(userId).records.add(r);
    }

    /** The newest session of a user, or null. */
    private String sessionOf(String userId) {
        String id = null;
        for (StubServer.Session session : s.sessions.values()) {
            if (session.user.id.equals(userId)) {
                id = session.id;
            }
        }
        return id;
    }

    /**
     * A match request (call; endcall with sn=1 asks for the next one): g the wanted gender (2
     * either), k bit 0 the gender filter. A waiting user that fits is paired at once: the reply
     * names the room (d) and the peer (u), and the waiting user's poll gets "matched" with this
     * user. Else the user waits in a new room (d, no u). A filtered match costs
     * {@link #FILTER_COST} points (120 when they are not there).
     */
    private Map<String, Object> match(StubServer.User me, Map<String, String> p) {
        int wanted = Integer.parseInt(p.getOrDefault("g", "2"));
        boolean filter = (Integer.parseInt(p.getOrDefault("k", "0")) & 1) != 0 && wanted != 2;
        if (filter && me.points < FILTER_COST) {
            return StubServer.json("r", 120);
        }
        queue.remove(me.id);
        for (Map.Entry<String, Object[]> waiting : queue.entrySet()) {
            StubServer.User other = s.users.get(waiting.getKey());
            int otherWants = (Integer) waiting.getValue()[1];
            if (other == me || (filter && other.gender != wanted) || (otherWants >= 0 && me.gender != otherWants)) {
                continue;
            }
            queue.remove(other.id);
            Room room = (Room) waiting.getValue()[0];
            room.callee = me.id;
            room.accepted = true;
            if (filter) {
                me.points -= FILTER_COST;
            }
            record(other.id, "e", "aha", "k", "matched", "d", room.id, "u", profile(me.id).toString(),
                    "ts", System.currentTimeMillis());
            return StubServer.json("r", 0, "d", room.id, "u", profile(other.id), "pts", me.points,
                    "ts", System.currentTimeMillis());
        }
        Room room = newRoom(false, me.id);
        queue.put(me.id, new Object[] {room, filter ? wanted : -1});
        return StubServer.json("r", 0, "d", room.id, "pts", me.points, "ts", System.currentTimeMillis());
    }

    /**
     * The end of a match (endcall): d the room, du its seconds. The other side's poll gets "exit";
     * with sn=1 the reply is the next match, as from call.
     */
    private Map<String, Object> endCall(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("d"));
        if (room == null) {
            return StubServer.json("r", 404);
        }
        queue.remove(me.id);
        if (!room.ended) {
            room.ended = true;
            room.duration = Integer.parseInt(p.getOrDefault("du", "0"));
            String other = room.other(me.id);
            if (other != null) {
                record(other, "e", "aha", "k", "exit", "d", room.id, "ts", System.currentTimeMillis());
            }
        }
        if ("1".equals(p.get("sn"))) {
            return match(me, p);
        }
        return StubServer.json("r", 0);
    }

    /** The call is up (startcall): d the room. Replies the user's points. */
    private Map<String, Object> startCall(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("d"));
        if (room == null || room.ended) {
            return StubServer.json("r", 204);
        }
        if (room.started == 0) {
            room.started = System.currentTimeMillis();
        }
        return StubServer.json("r", 0, "pts", me.points, "ts", System.currentTimeMillis());
    }

    /**
     * A call to a friend (friendcall): t the friend, gt 0 video / 1 audio; 201 when t is not on
     * the caller's friend list. The callee's poll gets "friendcall" with the room (d), the
     * callee's session for answering (s), the caller (u).
     */
    private Map<String, Object> friendCall(StubServer.User me, Map<String, String> p) {
        String to = p.get("t");
        if (!me.friends.contains(to) || !s.users.containsKey(to)) {
            return StubServer.json("r", 201);
        }
        Room room = newRoom(true, me.id);
        room.callee = to;
        room.video = "0".equals(p.get("gt"));
        long now = System.currentTimeMillis();
        List<Object> kv = new ArrayList<>(List.of("e", "aha", "k", "friendcall", "d", room.id,
                "u", profile(me.id).toString(), "gt", room.video ? 0 : 1, "ts", now));
        String session = sessionOf(to);
        if (session != null) {
            kv.add("s");
            kv.add(session);
        }
        record(to, kv.toArray());
        return StubServer.json("r", 0, "d", room.id, "ts", now);
    }

    /**
     * Answering an offered call (accept): d the room. 204 when the caller hung up, 208 when
     * someone else took it, 211 when it waited too long. The caller's poll gets "accept" with
     * this user.
     */
    private Map<String, Object> accept(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("d"));
        if (room == null || room.ended) {
            return StubServer.json("r", 204);
        }
        if (room.accepted) {
            return StubServer.json("r", 208);
        }
        if (System.currentTimeMillis() - room.created > ACCEPT_WINDOW_MS) {
            return StubServer.json("r", 211);
        }
        room.accepted = true;
        room.callee = me.id;
        record(room.caller, "e", "aha", "k", "accept", "d", room.id, "u", profile(me.id).toString(),
                "ts", System.currentTimeMillis());
        return StubServer.json("r", 0);
    }

    /**
     * Declining a call: d the room, the reason in k (decline) or gt (frienddecline: 0 declined,
     * 1 busy, 2 slow network). The caller's poll gets "frienddecline" with the reason, or "exit"
     * for an offered random call.
     */
    private Map<String, Object> decline(StubServer.User me, Map<String, String> p, boolean friend) {
        Room room = rooms.get(p.get("d"));
        if (room == null) {
            return StubServer.json("r", 404);
        }
        if (!room.ended) {
            room.ended = true;
            if (friend) {
                record(room.caller, "e", "aha", "k", "frienddecline", "d", room.id,
                        "gt", Integer.parseInt(p.getOrDefault("gt", "0")), "ts", System.currentTimeMillis());
            } else {
                record(room.caller, "e", "aha", "k", "exit", "d", room.id, "ts", System.currentTimeMillis());
            }
        }
        return StubServer.json("r", 0);
    }

    /**
     * The end of a friend call (friendend): d the room, t the other side; push=true (a call that
     * never connected) tells the other side's poll ("friendendcall"), a connected one learns it
     * from the room.
     */
    private Map<String, Object> friendEnd(StubServer.User me, Map<String, String> p) {
        Room room = rooms.get(p.get("d"));
        if (room == null) {
            return StubServer.json("r", 404);
        }
        if (!room.ended) {
            room.ended = true;
            if (room.started > 0) {
                room.duration = (int) ((System.currentTimeMillis() - room.started) / 1000);
            }
            String other = room.other(me.id);
            if ("true".equals(p.get("push")) && other != null) {
                record(other, "e", "aha", "k", "friendendcall", "d", room.id, "ts", System.currentTimeMillis());
            }
        }
        return StubServer.json("r", 0);
    }

    /**
     * The room's signalling (rtc), by a: join (d the room; replies the client id c, whether it
     * came first i, and the messages waiting m), send (m one message for the other side), poll
     * (the messages that came for client c) and leave (the others get "bye").
     */
    private Map<String, Object> signal(StubServer.User me, Map<String, String> p) throws Exception {
        Room room = rooms.get(p.get("d"));
        if (room == null) {
            return StubServer.json("r", 404);
        }
        String action = p.getOrDefault("a", "");
        if (action.equals("join")) {
            String client = join(room, me.id, false);
            return StubServer.json("r", 0, "c", client, "i", room.clients.size() == 1, "m", take(room, client));
        }
        String client = p.get("c");
        if (!room.clients.containsKey(client)) {
            return StubServer.json("r", 404);
        }
        if (action.equals("send")) {
            deliver(room, client, new JSONObject(p.get("m")));
            return StubServer.json("r", 0);
        }
        if (action.equals("poll")) {
            return StubServer.json("r", 0, "m", take(room, client));
        }
        if (action.equals("leave")) {
            leave(room, client);
            return StubServer.json("r", 0);
        }
        return StubServer.json("r", 404);
    }

    private String join(Room room, String userId, boolean held) {
        String client = "c" + (++clientCount);
        room.clients.put(client, userId);
        List<JSONObject> box = new ArrayList<>(room.waiting);
        room.waiting.clear();
        room.inbox.put(client, box);
        if (held) {
            room.held.add(client);
            playHeld(room, client, box);
        }
        return client;
    }

    private JSONArray take(Room room, String client) {
        List<JSONObject> box = room.inbox.get(client);
        JSONArray list = new JSONArray();
        if (box == null) {
            return list;
        }
        for (JSONObject m : box) {
            if (!room.held.contains(client)) {
                list.put(m);
            }
        }
        if (!room.held.contains(client)) {
            box.clear();
        }
        return list;
    }

    /** A message from one client to the others in the room, or to whoever joins next. */
    private void deliver(Room room, String from, JSONObject message) {
        boolean delivered = false;
        for (String client : new ArrayList<>(room.clients.keySet())) {
            if (!client.equals(from)) {
                room.inbox.get(client).add(message);
                delivered = true;
                if (room.held.contains(client)) {
                    playHeld(room, client, List.of(message));
                }
            }
        }
        if (!delivered) {
            room.waiting.add(message);
        }
    }

    /** The side of a held user: an offer that reaches it is answered. */
    private void playHeld(Room room, String client, List<JSONObject> messages) {
        for (JSONObject m : new ArrayList<>(messages)) {
            if ("offer".equals(m.optString("type"))) {
                deliver(room, client, new JSONObject(StubServer.json("type", "answer", "sdp", "")));
            }
        }
    }

    private void leave(Room room, String client) {
        room.clients.remove(client);
        room.inbox.remove(client);
        room.held.remove(client);
        for (List<JSONObject> box : room.inbox.values()) {
            box.add(new JSONObject(StubServer.json("type", "bye")));
        }
    }

    // ---- helpers for tests: users held on the server ----

    /**
     * A held user waits for a match, wanting this gender (-1: any): the user is in the queue
     * with a new room and has joined it first, with its offer waiting there. Returns the room.
     */
    public String waitForMatch(String userId, int wantedGender) {
        synchronized (s) {
            Room room = newRoom(false, userId);
            queue.put(userId, new Object[] {room, wantedGender});
            String client = join(room, userId, true);
            deliver(room, client, new JSONObject(StubServer.json("type", "offer", "sdp", "")));
            return room.id;
        }
    }

    /** A held user offers a random call to another user (an "offcall" for its poll); returns the room. */
    public String offerCall(String fromUserId, String toUserId) {
        synchronized (s) {
            Room room = newRoom(false, fromUserId);
            String session = sessionOf(toUserId);
            List<Object> kv = new ArrayList<>(List.of("e", "aha", "k", "offcall", "d", room.id,
                    "u", profile(fromUserId).toString(), "gt", 0, "ts", System.currentTimeMillis()));
            if (session != null) {
                kv.add("s");
                kv.add(session);
            }
            record(toUserId, kv.toArray());
            return room.id;
        }
    }

    /** A held user calls a friend, as through friendcall; returns the room. */
    public String callFriend(String fromUserId, String toUserId, boolean video) {
        synchronized (s) {
            Map<String, String> p = new HashMap<>();
            p.put("t", toUserId);
            p.put("gt", video ? "0" : "1");
            return (String) friendCall(s.users.get(fromUserId), p).get("d");
        }
    }

    /** Two users become friends on the server, as after an accepted friend request. */
    public void befriend(String a, String b) {
        synchronized (s) {
            s.users.get(a).friends.add(b);
            s.users.get(b).friends.add(a);
        }
    }

    /** A held caller gives up before anyone answered: the room ends. */
    public void endRoom(String roomId) {
        synchronized (s) {
            rooms.get(roomId).ended = true;
        }
    }

    /** Another user answers an offered call first, as through accept; returns its code. */
    public int acceptAs(String roomId, String userId) {
        synchronized (s) {
            Map<String, String> p = new HashMap<>();
            p.put("d", roomId);
            return (Integer) accept(s.users.get(userId), p).get("r");
        }
    }

    /** A held user joins a room's signalling (answering an offer that waits there). */
    public void joinRoom(String roomId, String userId) {
        synchronized (s) {
            Room room = rooms.get(roomId);
            String client = join(room, userId, true);
            if (room.clients.size() == 1) {
                deliver(room, client, new JSONObject(StubServer.json("type", "offer", "sdp", "")));
            }
        }
    }

    /** A held user sends an event into a room (as the app's sendEvent does). */
    public void sendToRoom(String roomId, String userId, JSONObject event) {
        synchronized (s) {
            Room room = rooms.get(roomId);
            for (Map.Entry<String, String> c : room.clients.entrySet()) {
                if (c.getValue().equals(userId) && room.held.contains(c.getKey())) {
                    deliver(room, c.getKey(), event);
                    return;
                }
            }
            throw new IllegalStateException(userId + " is not in room " + roomId);
        }
    }

    /** The events ("e") that reached a held user in a room, in order. */
    public List<JSONObject> eventsFor(String roomId, String userId) {
        synchronized (s) {
            Room room = rooms.get(roomId);
            List<JSONObject> list = new ArrayList<>();
            for (Map.Entry<String, String> c : room.clients.entrySet()) {
                if (c.getValue().equals(userId)) {
                    for (JSONObject m : room.inbox.get(c.getKey())) {
                        if (m.has("e")) {
                            list.add(m);
                        }
                    }
                }
            }
            return list;
        }
    }

    /** Whether a user still has a client in the room's signalling. */
    public boolean inRoom(String roomId, String userId) {
        synchronized (s) {
            return rooms.get(roomId).clients.containsValue(userId);
        }
    }

    /** A room as the server holds it: d id, caller, callee, started, ended, du. */
    public Map<String, Object> room(String roomId) {
        synchronized (s) {
            Room r = rooms.get(roomId);
            return r == null ? null : StubServer.json("d", r.id, "caller", r.caller, "callee", r.callee,
                    "video", r.video, "started", r.started > 0, "accepted", r.accepted, "ended", r.ended,
                    "du", r.duration);
        }
    }

    /** The users that liked this one. */
    public Set<String> likesOf(String userId) {
        synchronized (s) {
            return new LinkedHashSet<>(s.users.get(userId).likedBy);
        }
    }

    /** Whether a user waits in the match queue. */
    public boolean waiting(String userId) {
        synchronized (s) {
            return queue.containsKey(userId);
        }
    }
}
