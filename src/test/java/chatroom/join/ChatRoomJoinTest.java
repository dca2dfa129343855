/*
 * Robolectric test that opens MainActivity with a room link and follows the join. After re-login
 * shows the user's name, a ChatRoomJoinDialog is shown while the shadowed split-install manager
 * installs the rooms module. The dialog is then removed and ChatRoomListAHAActivity is started
 * with the user's id, the name, the room's display code and a string array whose second item is
 * "0". The split-install shadows are registered through @Config with their packages instrumented,
 * and their state is reset before each test.
 */
package chatroom.join;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import app.chatroom.TextFormatter;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** Joining the rooms: the dialog waits for the rooms module, then opens the room-list hub. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class ChatRoomJoinTest {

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

    @Before
    public void newDevice() {
        // the room tests share this sandbox, and Robolectric resets no test shadow's state
        ShadowSplitInstallManagerFactory.reset();
    }

    @Test
    public void roomLinkInstallsTheModuleThenOpensTheHubAtThatRoom() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 100);
        String room = server.addRoom(server.addUser("4:tok-bob", "Bob", 0, 0), "Bob's room");
        // The link carries the room's display code rather than its raw id, and the hub gets the
        // same code back.
        String code = TextFormatter.toDisplayCode(room);
        Intent link = new Intent(ctx, MainActivity.class)
                .setData(Uri.parse("https://app.chatapp.example/c/" + code));

        MainActivity a = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        TextView name = a.findViewById(R.id.tv_name);
        // Re-login is asynchronous; the name view shows the user's name once it finishes, so await
        // polls for that.
        assertTrue("relogin finished", SignedInUser.await(() -> "Alice".contentEquals(name.getText())));

        // the dialog shows while the module installs (its progress, then INSTALLED), and goes
        assertTrue(a.getSupportFragmentManager().findFragmentByTag(ChatRoomJoinDialog.class.getSimpleName())
                instanceof ChatRoomJoinDialog);
        // Advancing the main looper's clock by 600 ms lets the install updates and the dialog's
        // removal run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ChatRoomJoinDialog.class.getSimpleName()));
        // The hub is looked up by class name, skipping any activities started before it.
        Intent hub = nextStarted(a, "com.chatroom.app.ChatRoomListAHAActivity");
        assertEquals(me, hub.getStringExtra("live.aha.dt"));
        assertEquals("Alice", hub.getStringExtra("live.aha.dt2"));
        assertEquals(code, hub.getStringExtra("live.aha.dt5"));
        assertEquals("0", hub.getStringArrayExtra("live.aha.dt6")[1]);
    }

    /** The next activity the app started with this class name (others on the way are skipped). */
    static Intent nextStarted(android.app.Activity a, String className) {
        Intent i;
        // Each call takes the intent off the queue, so a skipped intent cannot be found by a later
        // call.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // The queue ran empty without a match.
        throw new AssertionError(className + " was not started");
    }
}
