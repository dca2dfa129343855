/*
 * Robolectric tests that open the reply screen from an intent carrying a friend id and the reply
 * text, with a stub server running for the whole class. The first test signs a user in, opens the
 * screen, and waits until the server holds a pending record for the friend from that user with the
 * text, and then for the screen to finish. The second shows that a blank reply closes the screen
 * without any sign-in or server user. Forgetting the signed-in user after each test keeps one
 * test's account out of the next.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.alohanow.PushMessagingTest;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The reply screen that a notification's reply (and the watch) opens with the friend and the text. */
@RunWith(RobolectricTestRunner.class)
public class DirectReplyActivityTest {

    /**
     * Shared by both tests; started once before the class and closed after it.
     */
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
    public void replyIsSentToTheFriendAndTheScreenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        String friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        SignedInUser.mainPage("Alice");

        // The first extra is the friend's id, then "_0_", then the current time in milliseconds;
        // the second extra is the text to send.
        Intent intent = new Intent(app, DirectReplyActivity.class)
                .putExtra("live.aha.dt", friend + "_0_" + System.currentTimeMillis())
                .putExtra("live.aha.dt2", "See you soon");
        DirectReplyActivity reply = Robolectric.buildActivity(DirectReplyActivity.class, intent).setup().get();

        // The send is not asserted straight after setup; the test waits for the condition, and a
        // false result fails with the message "sent".
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        JSONObject record = server.pendingRecords(friend).get(0);
        // In the record, "f" is the sender's id returned by SignedInUser.create and "d" is the
        // reply text.
        assertEquals(me, record.getString("f"));
        assertEquals("See you soon", record.getString("d"));
        assertTrue("closed", SignedInUser.await(reply::isFinishing));
    }

    @Test
    public void emptyReplyOnlyCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, DirectReplyActivity.class)
                .putExtra("live.aha.dt", "12345_0_1").putExtra("live.aha.dt2", "  ");
        assertTrue(Robolectric.buildActivity(DirectReplyActivity.class, intent).setup().get().isFinishing());
    }
}
