package stubserver;

import static stubserver.StubServer.json;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Profiles, likes, block list, username search, avatar and voice uploads, ratings and account
 * deletion: the replacement server's endpoints for the profile screens, answered from the users
 * the server keeps.
 */
public final class ProfileEndpoints {
    private ProfileEndpoints() {
    }


    /** Ids in a list from offset on, at most one page. */
    static final int PAGE = 50;

    static void register(StubServer s) {
        // own profile fields (parallel keys and values): n name, sn username (set once, unique),
        // hob hobby codes, c country
        s.endpoints.put("updateprofile", (me, p) -> {
            if (p.containsKey("sn")) {
                if (!me.username.isEmpty()) {
                    return json("r", 168, "d", me.username);
                }
                for (StubServer.User u : s.users.values()) {
                    if (u.username.equals(p.get("sn"))) {
                        return json("r", 167);
                    }
                }
                me.username = p.get("sn");
            }
            if (p.containsKey("n")) {
                me.name = p.get("n");
            }
            if (p.containsKey("hob")) {
                me.hobbies = p.get("hob");
            }
            if (p.containsKey("c")) {
                me.country = p.get("c");
            }
            return json("r", 0);
        });
        // avatar upload (multipart): ori the image, tmb its thumbnail; both kept under a new
        // name (the image with "_l"), served at storage.example/sp/a/
        s.endpoints.put("ua", (me, p) -> {
            byte[] ori = s.parts.get("ori");
            byte[] tmb = s.parts.get("tmb");
            if (ori == null || tmb == null) {
                return json("r", 404);
            }
            String name = "icon_" + me.id + "_" + System.nanoTime();
            s.files.put(name, tmb);
            s.files.put(name + "_l", ori);
            me.avatar = name;
            return json("r", 0, "d", name);
        });
        // a user's profile for the asking user: zc likes received, z 1 when the asker liked
        // them, bst 2 when the asker blocked them
        s.endpoints.put("gp", (me, p) -> {
            StubServer.User u = s.users.get(p.get("d"));
            if (u == null) {
                return json("r", 404);
            }
            Map<String, Object> m = u.toJson();
            m.putAll(json("r", 0, "zc", u.likedBy.size(), "z", u.likedBy.contains(me.id) ? 1 : 0,
                    "bst", me.blocked.contains(u.id) ? 2 : 0, "hob", u.hobbies, "vd", u.voice, "tz", 0));
            return m;
        });
        // a like for d (also in a call); 121 when already given; d's poll gets "zan"
        s.endpoints.put("zan", (me, p) -> {
            StubServer.User u = s.users.get(p.get("d"));
            if (u == null || u == me) {
                return json("r", 404);
            }
            if (!me.likes.add(u.id)) {
                return json("r", 121);
            }
            u.likedBy.add(me.id);
            u.records.add(new org.json.JSONObject(json("e", "aha", "k", "zan", "f", me.id, "ts", System.currentTimeMillis())));
            return json("r", 0, "zc", u.likedBy.size());
        });
        // removes a like: t 1 the one received from d, t 0 the one given to d
        s.endpoints.put("zanrm", (me, p) -> {
            StubServer.User u = s.users.get(p.get("d"));
            if (u == null) {
                return json("r", 404);
            }
            if ("1".equals(p.get("t"))) {
                me.likedBy.remove(u.id);
                u.likes.remove(me.id);
            } else {
                me.likes.remove(u.id);
                u.likedBy.remove(me.id);
            }
            return json("r", 0);
        });
        // the user with this username (d), or 102
        s.endpoints.put("gusn", (me, p) -> {
            for (StubServer.User u : s.users.values()) {
                if (!u.username.isEmpty() && u.username.equals(p.get("d"))) {
                    Map<String, Object> m = u.toJson();
                    m.put("r", 0);
                    return m;
                }
            }
            return json("r", 102);
        });
        // the own voice intro (multipart part v), served at media-app.example/a/<d>
        s.endpoints.put("upload_video", (me, p) -> {
            byte[] voice = s.parts.get("v");
            if (voice == null) {
                return json("r", 404);
            }
            String name = "v_" + me.id + "_" + System.nanoTime();
            s.files.put(name, voice);
            me.voice = name;
            return json("r", 0, "d", name);
        });

        // gifts received, newest first, older than of (a gift's ts) when given
        s.endpoints.put("get_gift", (me, p) -> {
            long of = Long.parseLong(p.getOrDefault("of", "0"));
            JSONArray d = new JSONArray();
            for (int i = me.gifts.size() - 1; i >= 0 && d.length() < PAGE; i--) {
                Map<String, Object> g = me.gifts.get(i);
                if (of == 0 || (Long) g.get("ts") < of) {
                    d.put(new org.json.JSONObject(g));
                }
            }
            return json("r", 0, "d", d);
        });

        // likes lists: t 0 received ("d"), 1 given ("d"), 2 both (received "d", given "k"), from of
        s.operations.put("friend_list", (me, p) -> {
            int of = Integer.parseInt(p.getOrDefault("of", "0"));
            String t = p.getOrDefault("t", "2");
            if (t.equals("2")) {
                return json("r", 0, "d", page(me.likedBy, of), "k", page(me.likes, of));
            }
            return json("r", 0, "d", page(t.equals("1") ? me.likes : me.likedBy, of));
        });
        s.operations.put("block_list", (me, p) ->
                json("r", 0, "d", page(me.blocked, Integer.parseInt(p.getOrDefault("of", "0")))));
        // a friend's record: 123 when d isn't a friend
        s.operations.put("friend_info", (me, p) -> {
            StubServer.User u = s.users.get(p.get("d"));
            if (u == null || !me.friends.contains(u.id)) {
                return json("r", 123);
            }
            Map<String, Object> m = u.toJson();
            m.put("r", 0);
            return m;
        });
        // the own rating of the app (c stars, t title, d text, lan); a later one replaces it
        s.operations.put("rating", (me, p) -> {
            me.rating = json("c", Integer.parseInt(p.getOrDefault("c", "0")), "t", p.getOrDefault("t", ""),
                    "d", p.getOrDefault("d", ""), "h", p.getOrDefault("lan", ""), "n", me.name,
                    "ts", System.currentTimeMillis());
            return json("r", 0);
        });
        // the ratings in the asked language (lan), newest first
        s.operations.put("get_rate", (me, p) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (StubServer.User u : s.users.values()) {
                if (u.rating != null && u.rating.get("h").equals(p.getOrDefault("lan", ""))) {
                    list.add(u.rating);
                }
            }
            list.sort((a, b) -> Long.compare((Long) b.get("ts"), (Long) a.get("ts")));
            JSONArray d = new JSONArray();
            list.forEach(r -> d.put(new org.json.JSONObject(r)));
            return json("r", 0, "d", d);
        });
        // d given: the account is marked for deletion with that reason; no d: the mark is dropped
        s.operations.put("delete_account", (me, p) -> {
            if (p.containsKey("d")) {
                me.deletion = p.get("d");
            } else {
                me.deletion = null;
            }
            return json("r", 0);
        });
    }

    static JSONArray page(Iterable<String> ids, int offset) {
        List<String> all = new ArrayList<>();
        ids.forEach(all::add);
        JSONArray a = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            a.put(all.get(i));
        }
        return a;
    }

    /** A user's profile fields as the server holds them: n, sn, hob, img, vd, c. */
    public static Map<String, String> profile(StubServer s, String userId) {
        synchronized (s) {
            StubServer.User u = s.users.get(userId);
            Map<String, String> m = new HashMap<>();
            m.put("n", u.name);
            m.put("sn", u.username);
            m.put("hob", u.hobbies);
            m.put("img", u.avatar);
            m.put("vd", u.voice);
            m.put("c", u.country);
            return m;
        }
    }

    /** The users this user liked. */
    public static List<String> likes(StubServer s, String userId) {
        synchronized (s) {
            return new ArrayList<>(s.users.get(userId).likes);
        }
    }

    /** The reason an account was marked for deletion with, or null. */
    public static String deletion(StubServer s, String userId) {
        synchronized (s) {
            return s.users.get(userId).deletion;
        }
    }

    /** A like from one user to another, as if given through zan. */
    public static void like(StubServer s, String fromId, String toId) {
        synchronized (s) {
            s.users.get(fromId).likes.add(toId);
            s.users.get(toId).likedBy.add(fromId);
        }
    }

    /** Sets a user's username, as if set through updateprofile's sn. */
    public static void setUsername(StubServer s, String userId, String username) {
        synchronized (s) {
            s.users.get(userId).username = username;
        }
    }

    /** A user's rating of the app, as if sent through the rating operation. */
    public static void rate(StubServer s, String userId, int stars, String title, String text, String lan) {
        synchronized (s) {
            StubServer.User u = s.users.get(userId);
            u.rating = json("c", stars, "t", title, "d", text, "h", lan, "n", u.name, "ts", System.currentTimeMillis());
        }
    }

    /** A user's voice intro, as if uploaded through upload_video; returns its name. */
    public static String setVoice(StubServer s, String userId, byte[] encoded) {
        synchronized (s) {
            String name = "v_" + userId + "_" + System.nanoTime();
            s.files.put(name, encoded);
            s.users.get(userId).voice = name;
            return name;
        }
    }

    /** A gift one user received from another, as if sent through sg. */
    public static void gift(StubServer s, String fromId, String toId, String giftId) {
        synchronized (s) {
            StubServer.User from = s.users.get(fromId);
            s.users.get(toId).gifts.add(json("d", giftId, "f", from.id, "n", from.name, "num", 1,
                    "ts", System.currentTimeMillis()));
        }
    }
}
