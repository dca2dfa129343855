package stubserver;

import static stubserver.StubServer.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The voice mate plug-in's endpoints: the mate list with the access code and the free limits
 * (gpt_tmp_list), replies (gptspeech), speech for a text (speech) and reports on replies
 * (gptreport). No model runs here: a reply repeats the user's last words, and speech is a short
 * silent sound kept among the server's files (served under cdn.zenraria.example/gptspeech/).
 */
public final class MateEndpoints {

    private static final Map<StubServer, MateEndpoints> byServer = new WeakHashMap<>();
    /** Sound numbers, never handed out twice in one process (a real server never reuses a name). */
    private static final java.util.concurrent.atomic.AtomicLong sounds = new java.util.concurrent.atomic.AtomicLong();

    private final StubServer server;
    /** Who may open the mate: 1 everyone, 2 VIP, 3 SVIP, 0 nobody (the "can" of gpt_tmp_list). */
    private int access = 1;
    /** Free uses a day: l0 prompt replies, l1 chat replies with a mode-0 mate, l2 with the others. */
    private int[] limits = {10, 15, 5};
    /** The mates offered: id, gender, mode, name, style, the file name of its voice sample. */
    private final List<Object[]> mates = new ArrayList<>();
    /** Reports on replies: f the reporter, gt the mate and mode, d the chat sent along. */
    private final List<Map<String, Object>> reports = new ArrayList<>();

    private MateEndpoints(StubServer server) {
        this.server = server;
        mates.add(new Object[] {1, 1, 1, "Mia", "f1", sound()});
        mates.add(new Object[] {2, 1, 0, "Ella", "f2", sound()});
        mates.add(new Object[] {3, 0, 0, "Leo", "m1", sound()});
    }

    static void register(StubServer s) {
        MateEndpoints m = new MateEndpoints(s);
        synchronized (byServer) {
            byServer.put(s, m);
        }
        s.openEndpoints.put("/g/gpt_tmp_list", (me, p) -> m.list());
        s.endpoints.put("gptspeech", (me, p) -> m.reply(p));
        s.endpoints.put("speech", (me, p) -> m.speech(p));
        s.endpoints.put("gptreport", (me, p) -> m.report(me, p));
    }

    /** The plug-in's state on this server. */
    public static MateEndpoints of(StubServer s) {
        synchronized (byServer) {
            return byServer.get(s);
        }
    }

    private Map<String, Object> list() {
        JSONArray d = new JSONArray();
        for (Object[] mate : mates) {
            d.put(new JSONObject(json("id", mate[0], "g", mate[1], "gt", mate[2], "n", mate[3], "y", mate[4],
                    "img", "img/icon_voice_mate_" + mate[0] + ".jpg", "k", mate[5])));
        }
        return json("r", 0, "can", access, "l0", limits[0], "l1", limits[1], "l2", limits[2], "d", d);
    }

    /**
     * A reply: the user's last words (the last "user" turn of the body's "d"), with n as asked.
     * gt packs the mode ((id << 7) + (mode << 2)): the chat (mode 9) gets text only, its speech is
     * asked for apart; a prompt reply comes with its sound.
     */
    private Map<String, Object> reply(Map<String, String> p) throws Exception {
        JSONArray turns = new JSONObject(p.getOrDefault("body", "{}")).optJSONArray("d");
        String words = null;
        for (int i = turns == null ? -1 : turns.length() - 1; i >= 0 && words == null; i--) {
            JSONObject turn = turns.getJSONObject(i);
            if ("user".equals(turn.optString("role"))) {
                words = turn.optString("content");
            }
        }
        if (words == null) {
            return json("r", 404);
        }
        int mode = (Integer.parseInt(p.getOrDefault("gt", "0")) >> 2) & 0x1f;
        Map<String, Object> m = json("r", 0, "d", words, "k", mode == 9 ? "" : sound());
        if (p.containsKey("n")) {
            m.put("n", p.get("n"));
        }
        return m;
    }

    /** Speech for d: a short silent sound, k its file name. */
    private Map<String, Object> speech(Map<String, String> p) {
        if (p.getOrDefault("d", "").isEmpty()) {
            return json("r", 404);
        }
        return json("r", 0, "k", sound(), "n", p.getOrDefault("n", ""));
    }

    private Map<String, Object> report(StubServer.User me, Map<String, String> p) throws Exception {
        JSONArray d = new JSONObject(p.getOrDefault("body", "{}")).optJSONArray("d");
        if (d == null) {
            return json("r", 404);
        }
        reports.add(json("f", me.id, "gt", p.getOrDefault("gt", ""), "d", d.toString()));
        return json("r", 0);
    }

    /** Keeps a new silent sound (WAV, 8 kHz mono 16-bit, 0.2 s) among the files; its name. */
    private String sound() {
        int samples = 1600;
        byte[] wav = new byte[44 + samples * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        String name = "vm" + sounds.incrementAndGet() + ".wav";
        server.files.put(name, wav);
        return name;
    }

    /** Sets who may open the mate (the "can" answered): 1 everyone, 2 VIP, 3 SVIP, 0 nobody. */
    public void setAccess(int can) {
        synchronized (server) {
            access = can;
        }
    }

    /** Sets the free uses a day (l0 prompts, l1 chat with a female mate, l2 chat otherwise). */
    public void setLimits(int prompts, int chat, int chatOther) {
        synchronized (server) {
            limits = new int[] {prompts, chat, chatOther};
        }
    }

    /** The reports received so far (copies). */
    public List<Map<String, Object>> reports() {
        synchronized (server) {
            return new ArrayList<>(reports);
        }
    }
}
