/*
 * Shows that a message typed on the watch reaches the friend. The test signs in a user, adds the
 * friend on the server and in the local store, and hands the data-layer service a MessageEvent
 * with path "/send/<friend id>" and the UTF-8 text as data. The service starts the reply screen
 * with an intent. The test takes that intent, builds the activity from it, and waits for the
 * server to hold a record from the signed-in user with the watch's text.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.wearable.MessageEvent;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.receiver.DirectReplyActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import app.effect.UserProfile;
import stubserver.StubServer;

/** The Wear data-layer service (the Play services stand-in has no watch; a test hands in its message). */
@RunWith(RobolectricTestRunner.class)
public class AlohaDataLayerListenerServiceTest {

    /**
     * One server serves the whole class and is closed after it.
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

    /** A message typed on the watch for a chat ("/send/<id>") goes out through the reply screen. */
    @Test
    public void messageFromTheWatchIsSentToTheFriend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        String friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        SignedInUser.mainPage("Alice");
        // The friend is saved in the app's own user store as well as on the server before the
        // message arrives.
        ChatHelper.saveUser(app.getContentResolver(), new UserProfile(friend, "Bob", 0));

        AlohaDataLayerListenerService service = Robolectric.setupService(AlohaDataLayerListenerService.class);
        // The event is built by hand: the path carries the friend's id, the source node is an
        // arbitrary name, and the data is the message bytes.
        service.onMessageReceived(new MessageEvent() {
            @Override
            public String getPath() {
                return "/send/" + friend;
            }

            @Override
            public String getSourceNodeId() {
                return "watch-1";
            }

            @Override
            public byte[] getData() {
                return "Sent from my wrist".getBytes(StandardCharsets.UTF_8);
            }
        });

        // Under Robolectric a started activity is only recorded, so the test reads the recorded
        // intent for DirectReplyActivity.
        Intent reply = PushMessagingTest.started(DirectReplyActivity.class);
        // The id extra has the same "<friend id>_0_<time>" shape that DirectReplyActivityTest
        // passes by hand.
        assertTrue(reply.getStringExtra("live.aha.dt").startsWith(friend + "_0_"));
        // The activity is built from that intent here, because nothing else runs it.
        Robolectric.buildActivity(DirectReplyActivity.class, reply).setup();
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        JSONObject record = server.pendingRecords(friend).get(0);
        // As in the reply-screen test, "f" is the sender and "d" the text.
        assertEquals(me, record.getString("f"));
        assertEquals("Sent from my wrist", record.getString("d"));
    }
}
