package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.chatutil.SessionPrefs;
import stubserver.CallEndpoints;
import stubserver.StubServer;

/** Random match: from the main page's match page to MatchFlipActivity, against a user the server holds. */
@RunWith(RobolectricTestRunner.class)
public class MatchCallTest {

    private static StubServer server;
    private static CallEndpoints calls;

    /** A server of its own for each test: nobody is left waiting for a match from another test. */
    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        calls = CallEndpoints.of(server);
    }

    /** The screens a test opened; they are closed after it, as the system would. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        opened.add(c);
        return c.setup().get();
    }

    @After
    public void signOutAndStopServer() {
        for (ActivityController<?> c : opened) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        SessionPrefs.resetMode();
        SignedInUser.forget(RuntimeEnvironment.getApplication());
        // a call screen that finished is not destroyed here: its call ends with the test
        Tracking.exitCall();
        server.close();
    }

    static void grantCallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_CONNECT);
    }

    private MainActivity startSignedIn(String name, int points) throws Exception {
        SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        grantCallPermissions();
        MainActivity a = open(MainActivity.class, null);
        TextView nameView = a.findViewById(R.id.tv_name);
        assertTrue("relogin finished", SignedInUser.await(() -> name.contentEquals(nameView.getText())));
        return a;
    }

    /** Flips the main pager to its match page and returns the call screen the app starts for result 1. */
    private static ShadowActivity.IntentForResult requestMatch(MainActivity main) throws Exception {
        main.pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("match answered", SignedInUser.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MatchFlipActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        return started;
    }

    private MainActivity main;
    private String me;
    private String bob;
    private String room;
    private Intent call;

    /** Alice on the main page asks for a match; Bob, held by the server, waits for one. */
    private void matchAliceWithBob() throws Exception {
        main = startSignedIn("Alice", 120);
        me = server.userIdOf("4:tok-Alice");
        bob = server.addUser("4:tok-bob", "Bobby", 0, 0);
        room = calls.waitForMatch(bob, -1);
        call = requestMatch(main).intent;
    }

    /** The match screen the app was asked to start, once its call is up. */
    private MatchFlipActivity connectedCall() throws Exception {
        MatchFlipActivity flip = open(MatchFlipActivity.class, call);
        assertTrue("connected", SignedInUser.await(() -> flip.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        return flip;
    }

    @Test
    public void randomMatchPairsWithWaitingUserConnectsAndEndsWithTheResult() throws Exception {
        matchAliceWithBob();
        assertEquals(room, call.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals(bob, call.getStringExtra("live.aha.dt"));
        assertFalse(calls.waiting(bob));
        // Bob's poll hears who he was matched with
        JSONObject matched = server.pendingRecords(bob).get(0);
        assertEquals("matched", matched.getString("k"));
        assertEquals(me, new JSONObject(matched.getString("u")).getString("h"));

        MatchFlipActivity flip = open(MatchFlipActivity.class, call);
        // the peer's card, then the call comes up through the room (Bob's offer, Alice's answer)
        TextView name = flip.findViewById(R.id.tv_big_name);
        assertEquals("Bob**", name.getText().toString());
        assertTrue("connected", SignedInUser.await(() -> flip.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        assertEquals(1, MatchFlipActivity.flipCount);
        assertTrue("started", SignedInUser.await(() -> (Boolean) calls.room(room).get("started")));
        assertTrue(SignedInUser.await(() -> !calls.eventsFor(room, bob).isEmpty()));
        JSONObject hello = calls.eventsFor(room, bob).get(0);
        assertEquals("matched", hello.getString("k"));
        assertEquals(me, hello.getString("h"));

        // leaving is held back for the first seconds of a call, then the exit button hangs up
        flip.findViewById(R.id.bt_exit).performClick();
        assertFalse(flip.isFinishing());
        assertTrue(SignedInUser.await(() -> flip.getWaitTimer().getRemainingMillis() > 0));
        flip.findViewById(R.id.bt_exit).performClick();
        assertTrue(flip.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(flip).getResultCode());
        assertTrue("ended", SignedInUser.await(() -> (Boolean) calls.room(room).get("ended")));
        assertTrue((Integer) calls.room(room).get("du") >= 4);
        assertTrue(SignedInUser.await(() -> !calls.inRoom(room, me)));
        List<JSONObject> bobs = server.pendingRecords(bob);
        assertEquals("exit", bobs.get(bobs.size() - 1).getString("k"));

        // back on the main page with the screen's result: the session's summary (one call, no match)
        shadowOf(main).receiveResult(call, shadowOf(flip).getResultCode(), shadowOf(flip).getResultIntent());
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(result.isShowing());
        assertEquals(main.getString(R.string.popup_result_summary, 1, 0, 0),
                ((TextView) result.findViewById(R.id.message)).getText().toString());
    }

    /** The texts of the in-call chat, top to bottom. */
    private static int chatLines(MatchFlipActivity flip) {
        RecyclerView list = flip.findViewById(R.id.list_chat);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void inCallPanelChatsLikesAddsTheFriendAndReports() throws Exception {
        matchAliceWithBob();
        MatchFlipActivity flip = connectedCall();

        // chat: a line each way through the room
        flip.findViewById(R.id.bt_chat).performClick();
        EditText input = flip.findViewById(R.id.et);
        input.setText("hi there");
        flip.findViewById(R.id.bt_send).performClick();
        assertEquals("", input.getText().toString());
        assertTrue("sent", SignedInUser.await(() -> lastEvent(bob).optString("e").equals("m")));
        assertEquals("hi+there", lastEvent(bob).getString("d"));
        calls.sendToRoom(room, bob, new JSONObject().put("e", "m").put("d", "hello+Alice"));
        assertTrue("received", SignedInUser.await(() -> chatLines(flip) == 2));

        // like: the event to Bob and the like kept by the server
        flip.findViewById(R.id.bt_zan).performClick();
        assertTrue(SignedInUser.await(() -> lastEvent(bob).optString("e").equals("zan")));
        assertEquals(room, lastEvent(bob).getString("d"));
        assertTrue("liked", SignedInUser.await(() -> calls.likesOf(bob).contains(me)));
        assertEquals("1", ((TextView) flip.findViewById(R.id.tv_zan)).getText().toString());

        // add friend: Alice asks, Bob accepts, both are friends on the server
        flip.findViewById(R.id.bt_add_buddy).performClick();
        assertTrue(SignedInUser.await(() -> lastEvent(bob).optString("e").equals("add")));
        JSONObject add = lastEvent(bob);
        assertEquals(room, add.getString("d"));
        assertEquals(me, add.getString("h"));
        calls.sendToRoom(room, bob, new JSONObject().put("e", "addAccept").put("ts", add.getLong("ts"))
                .put("d", room).put("h", bob));
        assertTrue("friends", SignedInUser.await(() -> server.friends(me).contains(bob)));

        // report: the words-only report names Bob in this room, and the match moves on
        flip.findViewById(R.id.bt_report).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        report.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("reported", SignedInUser.await(() -> !server.reports().isEmpty()));
        Map<String, Object> filed = server.reports().get(0);
        assertEquals(me, filed.get("f"));
        assertEquals(bob, filed.get("t"));
        assertTrue("next match", SignedInUser.await(() -> (Boolean) calls.room(room).get("ended")));
    }

    private JSONObject lastEvent(String userId) {
        List<JSONObject> events = calls.eventsFor(room, userId);
        return events.isEmpty() ? new JSONObject() : events.get(events.size() - 1);
    }

    @Test
    public void fewerThanEightPointsDropsTheGenderFilter() throws Exception {
        MainActivity main = startSignedIn("Carol", 5);
        String dave = server.addUser("4:tok-dave", "Dave", 0, 0);
        String room = calls.waitForMatch(dave, -1);
        SessionPrefs.setMode(1);

        Intent call = requestMatch(main).intent;
        assertEquals(2, SessionPrefs.getMode());
        assertEquals(room, call.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals(5, server.points(server.userIdOf("4:tok-Carol")));
    }

    @Test
    public void genderFilterPairsOnlyTheWantedGenderAndCosts() throws Exception {
        MainActivity main = startSignedIn("Erin", 20);
        String frank = server.addUser("4:tok-frank", "Frank", 0, 0);
        calls.waitForMatch(frank, -1);
        String gina = server.addUser("4:tok-gina", "Gina", 1, 0);
        String room = calls.waitForMatch(gina, -1);
        SessionPrefs.setMode(1);

        Intent call = requestMatch(main).intent;
        assertEquals(1, SessionPrefs.getMode());
        assertEquals(room, call.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertEquals(gina, call.getStringExtra("live.aha.dt"));
        assertTrue(calls.waiting(frank));
        assertEquals(20 - 8, server.points(server.userIdOf("4:tok-Erin")));
    }
}
