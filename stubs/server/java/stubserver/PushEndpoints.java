package stubserver;

/**
 * Push registration: the account operation u_t (path sop) keeps the push token (k) that the
 * app's messaging service was given, for the user of the session.
 */
final class PushEndpoints {

    private PushEndpoints() {
    }

    static void register(StubServer s) {
        s.operations.put("u_t", (me, p) -> {
            String token = p.getOrDefault("k", "");
            if (token.isEmpty()) {
                return StubServer.json("r", 404);
            }
            me.pushToken = token;
            return StubServer.json("r", 0);
        });
    }
}
