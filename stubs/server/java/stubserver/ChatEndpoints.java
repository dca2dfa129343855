package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The chat area's endpoints of the replacement server. The GIF service the app searches (its
 * Tenor API calls, v1 trending and search) can't be had: the server answers them from the GIF
 * files it serves under /media/ (put there with putFile, e.g. by a test). Trending lists them
 * all, a search those whose names hold the query.
 */
final class ChatEndpoints {
    private ChatEndpoints() {
    }

    static final String GIF_HOST = "https://g.tenor.com";

    static void register(StubServer s) {
        s.openEndpoints.put("/v1/trending", (me, p) -> gifs(s, ""));
        s.openEndpoints.put("/v1/search", (me, p) -> gifs(s, p.getOrDefault("q", "")));
    }

    private static Map<String, Object> gifs(StubServer s, String query) {
        JSONArray results = new JSONArray();
        for (String path : s.files.keySet()) {
            String name = path.startsWith("/media/") ? path.substring(7) : null;
            if (name != null && name.toLowerCase().contains(query.toLowerCase())) {
                JSONObject url = new JSONObject(StubServer.json("url", GIF_HOST + path));
                JSONObject media = new JSONObject(StubServer.json("gif", url, "tinygif", url));
                results.put(new JSONObject(StubServer.json("id", name, "media", new JSONArray().put(media))));
            }
        }
        return StubServer.json("results", results, "next", "");
    }
}
