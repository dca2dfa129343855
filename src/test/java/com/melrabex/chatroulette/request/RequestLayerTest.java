/*
 * Exercises the request classes against the StubServer inside a Robolectric app: login, requests
 * that need a session, the connectivity check, and list polling. Each test starts with the static
 * session id cleared. signIn does what the app does after a login reply: it loads the session key
 * and stores the session id with the offset between the local clock and the server's ts, so later
 * requests in the same test carry a session. Results are read through getJSONResult, where 0 is
 * success and the tests assert other codes by value.
 */
package com.melrabex.chatroulette.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.effect.JsonRecord;
import app.effect.UserProfile;
import stubserver.StubServer;

/** The request layer against the replacement server: login, session rules, lists. */
@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void noSession() {
        // Clears the static session before each test so none inherits one from a test that signed
        // in; the 103 test depends on this.
        RequestSession.setSessionId(null);
    }

    /**
     * Builds a login whose arguments are fixed apart from the device id and name; each test passes
     * a device id of its own.
     */
    private static LoginRequest login(Context ctx, String device, String name) {
        return new LoginRequest(ctx, 0, "secret", device, "US", false, null, 0, null, name, 1,
                null, null, null, null, null, 0);
    }

    /** Logs in as the app does after the reply: session key, session id and clock offset. */
    private static String signIn(Context ctx, String device) throws Exception {
        LoginRequest r = login(ctx, device, "Alice");
        assertEquals(0, r.getJSONResult());
        r.loadSessionKey();
        // The offset is local time minus the server's ts, so a server clock 2000 ms behind gives
        // an offset of 2000.
        RequestSession.setSessionIdAndTimeStamp(ctx, r.response.getString("s"),
                System.currentTimeMillis() - r.response.getLong("ts"));
        // h in the reply is the user's id, which is later used to address records and user info.
        return r.response.getString("h");
    }

    @Test
    public void loginGivesSessionKeyIdAndOffset() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        signIn(ctx, "device-login");
        assertNotNull(RequestSession.sSessionId);
        // The key the server stored for this session must equal the key the client loaded.
        assertEquals(server.sessionKey(RequestSession.sSessionId), EncryptedRequest.getKey());
        // The static offset and the one read back through the context agree, which shows both were
        // stored.
        assertEquals(RequestSession.sTSOffset, RequestSession.getTSOffset(ctx));
    }

    @Test
    public void unknownAccountWithoutNameMustRegisterFirst() {
        LoginRequest r = login(RuntimeEnvironment.getApplication(), "device-new", null);
        // With no name and an unknown device, login answers 160 instead of creating an account.
        assertEquals(160, r.getJSONResult());
    }

    @Test
    public void sessionRequestWithoutSessionAnswers103() {
        // With no session set, UserInfoRequest answers 103; checkConnectivity returns false and
        // hands the same code to its callback.
        assertEquals(103, new UserInfoRequest(Collections.singleton("1")).getJSONResult());
        int[] heard = new int[1];
        assertFalse(RequestSession.checkConnectivity(RuntimeEnvironment.getApplication(), (c, d) -> heard[0] = c));
        assertEquals(103, heard[0]);
    }

    @Test
    public void noNetworkAnswers19235() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network. A session id is set so that the failure comes from the network check,
        // giving 19235 rather than 103.
        shadowOf(cm).setActiveNetworkInfo(null);
        RequestSession.setSessionId("s1");
        int[] heard = new int[1];
        assertFalse(RequestSession.checkConnectivity(app, (c, d) -> heard[0] = c));
        assertEquals(19235, heard[0]);
    }

    @Test
    public void pollListsTheRecordsTheServerHolds() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String me = signIn(ctx, "device-poll");
        // One record for this user; getId on the polled record returns the value put under d.
        server.addRecord(me, new JSONObject().put("e", "n").put("f", "42").put("d", "hello"));
        ListRequest poll = new ListRequest("0", "http://chat.example/");
        assertEquals(0, poll.getJSONResult());
        assertEquals(1, poll.items.size());
        assertEquals("hello", ((JsonRecord) poll.items.get(0)).getId());
        // The second poll is empty, so each record is handed out once.
        ListRequest again = new ListRequest("0", "http://chat.example/");
        assertEquals(0, again.getJSONResult());
        assertTrue(again.items.isEmpty());
    }

    @Test
    public void pollWithUnknownSessionAsksForLogin() {
        RequestSession.setSessionId("gone");
        // A session id the server does not know gives 44.
        assertEquals(44, new ListRequest("0", "http://chat.example/").getJSONResult());
    }

    @Test
    public void userInfoListsKnownUsers() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String me = signIn(ctx, "device-info");
        UserInfoRequest r = new UserInfoRequest(Collections.singleton(me));
        assertEquals(0, r.getJSONResult());
        // The first item is the profile of the requested user.
        assertEquals(me, ((UserProfile) r.items.get(0)).userId);
    }
}
