/*
 * Robolectric tests in which a StubServer record for the signed-in user is fetched and handled by
 * the app. A friend request yields a notification and a stored note. A suspension notice leaves
 * the 4 bit of userFlags set and signs the user out. Each test signs in a fresh user, and @After
 * signs out.
 */
package app.chatutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;

import com.velbetro.sayhi.AccountSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.alohanow.PushMessagingTest;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** Records the signed-in app fetches by poll, routed by PushHandler to the chat and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushHandlerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void friendRequestIsNotifiedAndStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        String friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        SignedInUser.mainPage("Alice");

        // A record with "e" set to "nb" from the friend; the notification is then looked up by the
        // friend's id.
        server.addRecord(me, new JSONObject().put("e", "nb").put("h", friend).put("n", "Bob").put("g", 0)
                .put("ts", System.currentTimeMillis()));
        Notification n = PushMessagingTest.notificationOf(friend);
        assertEquals(app.getString(R.string.new_friend_request_received), PushMessagingTest.text(n));
        assertEquals("n://" + friend + "\n", PushMessagingTest.notes(friend));
    }

    /** A suspension notice marks the account suspended, tells the user and signs out. */
    @Test
    public void suspensionNoticeSignsOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        SignedInUser.mainPage("Alice");

        // A record with "e" set to "esm" and "gt" set to 7.
        server.addRecord(me, new JSONObject().put("e", "esm").put("gt", 7).put("ts", System.currentTimeMillis()));
        // Sign-out happens asynchronously, so await polls the session instead of checking it once.
        assertTrue("signed out", SignedInUser.await(() -> !AccountSession.isLoggedIn()));
        assertTrue((AccountSession.userFlags & 4L) != 0);
        // The notice is posted under the id "10003" rather than under a user's id.
        Notification n = PushMessagingTest.notificationOf("10003");
        assertEquals(app.getString(R.string.sys_msg_account_suspended, "reinstate@support.example"),
                PushMessagingTest.text(n));
    }
}
