/*
 * Drives friend calls end to end under Robolectric, against a StubServer started fresh for each
 * test. aliceWithFriendBob signs Alice in, adds Bob on the server, befriends them and stores Bob
 * locally, and videoCallFromChat builds on it to place an outgoing video call from the chat menu.
 * Outgoing tests then build SoloCallingActivity from the captured intent and act as Bob through
 * CallEndpoints (joinRoom, sendToRoom), checking room flags and the records pending for Bob.
 * Incoming tests have the server call or offer a call to Alice, and incomingCall waits for the
 * ringing screen started on the application before it is answered or declined. The room field is
 * set by videoCallFromChat, so the outgoing tests must call it before they read room.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import org.webrtc.AHASurfaceViewRenderer;

import app.billing.HueFilter;
import app.billing.SepiaEffect;
import app.billing.VignetteFilter;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.UserProfile;
import stubserver.CallEndpoints;
import stubserver.StubServer;

/** Friend calls: out from the chat, in through the poll to SoloReceivingActivity, answered or declined. */
@RunWith(RobolectricTestRunner.class)
public class FriendCallTest {

    private StubServer server;
    private CallEndpoints calls;
    /**
     * Alice's user id as SignedInUser.create returns it; bob holds the id that addUser returns for
     * Bob.
     */
    private String me;
    private String bob;
    /**
     * The main page opened last in aliceWithFriendBob; the chat with Bob is opened from it.
     */
    private MainActivity main;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        calls = CallEndpoints.of(server);
    }

    @After
    public void signOutAndStopServer() {
        // Alice is forgotten before the server closes, and the call state kept in Tracking is
        // cleared so the next test does not start inside a call.
        SignedInUser.forget(RuntimeEnvironment.getApplication());
        // a call screen that finished is not destroyed here: its call ends with the test
        Tracking.exitCall();
        server.close();
    }

    /** Alice signed in on the main page, Bob (held by the server) her friend on both sides. */
    private void aliceWithFriendBob() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Alice starts with 500 points, which the header shows after login.
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        bob = server.addUser("4:tok-bob", "Bobby", 0, 0);
        // Makes Alice and Bob friends on the server, so the calls below go through as friend
        // calls.
        calls.befriend(me, bob);
        // Grants audio, camera and Bluetooth connect, the permissions the call screens need.
        MatchCallTest.grantCallPermissions();
        // the app's cache folder (Robolectric recreates the external dir after Tracking made it)
        AppUtils.ensureDirectory(ServerUrls.localDir);
        // a fast connection (on Robolectric's default 2G network the app declines incoming calls itself)
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the default network with a connected Wi-Fi one before any call arrives.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // stored before the login, whose friend sync stores Bob too
        UserProfile profile = new UserProfile(bob, "Bobby", 0);
        // Bob's profile and a chat summary with him are saved locally, so the chat opened below
        // has a known user.
        ChatHelper.saveUser(ctx.getContentResolver(), profile);
        ChatHelper.saveChatSummary(ctx, profile, 0, System.currentTimeMillis());
        // The main page is opened only after the local data above is in place.
        main = SignedInUser.mainPage("Alice");
    }

    /**
     * Sends only the key-down event, straight to onKeyDown; a connected call needs two of these to
     * finish.
     */
    private static void back(SoloCallingActivity a) {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The room id of the last outgoing call, taken from the ROOMID extra; incomingCall uses its
     * own parameter of the same name.
     */
    private String room;

    /** Alice calls Bob with video from their chat (menu, confirm); returns the call screen's intent. */
    private Intent videoCallFromChat() throws Exception {
        aliceWithFriendBob();
        ActivityNavigator.openChat(main, new UserProfile(bob, "Bobby", 0));
        // getNextStartedActivity takes the chat intent that openChat started from the main page,
        // and the chat is built and set up from it.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        // Video call from the menu, then the action button of the confirm dialog that the menu
        // item opens.
        shadowOf(chat).clickMenuItem(R.id.action_video_chat);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.bt_action).performClick();

        // Calls placed from the chat are started for result 2; the match screen in the random-call
        // test uses 1.
        ShadowActivity.IntentForResult started = startedFrom(chat, SoloCallingActivity.class);
        assertEquals(2, started.requestCode);
        room = started.intent.getStringExtra("org.appspot.apprtc.ROOMID");
        return started.intent;
    }

    /**
     * The screen of this type the activity was asked to start, awaited; screens started before it
     * are passed over (a ring started from an activity is listed here too).
     */
    public static ShadowActivity.IntentForResult startedFrom(Activity a, Class<?> type) throws Exception {
        // A one-slot array, so the lambda passed to await can store what it finds.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getSimpleName() + " started", SignedInUser.await(() -> {
            ShadowActivity.IntentForResult next;
            // Takes started intents one at a time and drops each of another type; the loop stops
            // once a match is stored, leaving later intents in the queue.
            while (found[0] == null && (next = shadowOf(a).getNextStartedActivityForResult()) != null) {
                if (type.getName().equals(next.intent.getComponent().getClassName())) {
                    found[0] = next;
                }
            }
            // False until a matching intent has been seen; await keeps calling this until it turns
            // true or gives up.
            return found[0] != null;
        }));
        return found[0];
    }

    @Test
    public void videoCallFromTheChatRingsConnectsWhenFriendAnswersAndHangsUp() throws Exception {
        Intent intent = videoCallFromChat();
        // The server's room names Bob as the callee of Alice's call.
        assertEquals(bob, calls.room(room).get("callee"));
        // The first record pending for Bob is the ring: kind "friendcall", the room in "d", and in
        // "u" a JSON string whose "h" is Alice's id.
        JSONObject ring = server.pendingRecords(bob).get(0);
        assertEquals("friendcall", ring.getString("k"));
        assertEquals(room, ring.getString("d"));
        assertEquals(me, new JSONObject(ring.getString("u")).getString("h"));

        // The call screen is built from the intent captured above, because Robolectric only
        // records started activities and does not start them.
        SoloCallingActivity call = Robolectric.buildActivity(SoloCallingActivity.class, intent).setup().get();
        TextView status = call.findViewById(R.id.tv_call_status);
        assertEquals(call.getString(R.string.calling_video), status.getText().toString());
        // Running the main looper's posted work must leave the calling status visible, since Bob
        // has not joined.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, status.getVisibility());

        // Bob picks up: he joins the room and answers Alice's offer
        calls.joinRoom(room, bob);
        // Once Bob joins and answers the offer, the status line is hidden and the exit button
        // shows.
        assertTrue("connected", SignedInUser.await(() -> status.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, call.findViewById(R.id.bt_exit).getVisibility());
        assertTrue("started", SignedInUser.await(() -> (Boolean) calls.room(room).get("started")));

        // back twice hangs up; a connected call ends in the room, not by a push to Bob
        back(call);
        // The first back press keeps the connected call; only the second finishes the screen.
        assertFalse(call.isFinishing());
        back(call);
        assertTrue(call.isFinishing());
        assertTrue("ended", SignedInUser.await(() -> (Boolean) calls.room(room).get("ended")));
        // After the hang-up Alice is no longer in the server's room.
        assertTrue(SignedInUser.await(() -> !calls.inRoom(room, me)));
        // None of Bob's pending records may be a "friendendcall" push, because the room carries
        // the end of a connected call.
        for (JSONObject r : server.pendingRecords(bob)) {
            assertFalse(r.toString(), "friendendcall".equals(r.optString("k")));
        }
    }

    @Test
    public void callCancelledBeforeTheFriendAnswersStopsHisRinging() throws Exception {
        SoloCallingActivity call = Robolectric.buildActivity(SoloCallingActivity.class, videoCallFromChat()).setup().get();
        // Ended before Bob joins the room.
        call.findViewById(R.id.bt_end_call).performClick();
        assertTrue(call.isFinishing());
        // a call that never connected is ended by a push to the friend
        assertTrue("told", SignedInUser.await(() -> {
            List<JSONObject> records = server.pendingRecords(bob);
            // Polls until the newest record pending for Bob is the "friendendcall" push.
            return "friendendcall".equals(records.get(records.size() - 1).optString("k"));
        }));
        List<JSONObject> records = server.pendingRecords(bob);
        // That push names the cancelled room in "d".
        assertEquals(room, records.get(records.size() - 1).getString("d"));
        assertTrue((Boolean) calls.room(room).get("ended"));
    }

    /** Lays the list out (the tiles are drawn again after each choice) and taps the tile at this position. */
    private static void tap(RecyclerView list, int position) {
        // A fixed 480 by 4000 measure and layout before each tap makes the view holder for the
        // position exist again after a choice redraws the tiles.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void filterSwitchedInAVideoCallShadesOwnVideoAndReachesTheFriend() throws Exception {
        SoloCallingActivity call = Robolectric.buildActivity(SoloCallingActivity.class, videoCallFromChat()).setup().get();
        calls.joinRoom(room, bob);
        assertTrue("connected", SignedInUser.await(() -> call.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));

        // The filter button opens the filter pager; the idle runs its posted setup.
        call.findViewById(R.id.bt_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pages = call.findViewById(R.id.filter_viewpager);
        // The pager is laid out so its first page, the filter list, exists as its child 0.
        pages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 480, 4000);
        RecyclerView filters = (RecyclerView) pages.getChildAt(0);
        // random first, then the filters in their order: 9 hue, 13 sepia
        assertEquals(19, filters.getAdapter().getItemCount());
        AHASurfaceViewRenderer own = call.findViewById(R.id.local_video_view);

        tap(filters, 9);
        assertTrue(own.getCurrentEffect() instanceof HueFilter);
        tap(filters, 13);
        assertTrue(own.getCurrentEffect() instanceof SepiaEffect);
        // Waits until at least three events for Bob are in the room; the newest must be the sepia
        // effect.
        assertTrue("told", SignedInUser.await(() -> calls.eventsFor(room, bob).size() >= 3));
        List<JSONObject> events = calls.eventsFor(room, bob);
        JSONObject effect = events.get(events.size() - 1);
        assertEquals("effect", effect.getString("k"));
        // The effect event carries the key string of the chosen effect under "0" inside "gt".
        assertEquals(call.getString(R.string.effect_key_sepia), effect.getJSONObject("gt").getString("0"));

        // Bob's filter shades his video on Alice's screen
        calls.sendToRoom(room, bob, new JSONObject().put("e", "aha").put("k", "effect")
                .put("gt", new JSONObject().put("0", call.getString(R.string.effect_key_vignette))));
        AHASurfaceViewRenderer his = call.findViewById(R.id.remote_video_view);
        // Bob's vignette shades only the remote view; Alice's own view keeps sepia.
        assertTrue("shaded", SignedInUser.await(() -> his.getCurrentEffect() instanceof VignetteFilter));
        assertTrue(own.getCurrentEffect() instanceof SepiaEffect);
    }

    /** Bob's call reaches Alice's poll; returns the receiving screen the push handler opens. */
    private SoloReceivingActivity incomingCall(String room) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        boolean rang = false;
        // the app's executor may still finish a request of the test before (up to its read timeout)
        for (int i = 0; i < 3 && !rang; i++) {
            // peek leaves the intent in place, so getNextStartedActivity below still takes it.
            rang = SignedInUser.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        }
        // The failure message lists both users' pending records, the room and the call flag.
        assertTrue("rings; waiting for Alice: " + server.pendingRecords(me) + ", for Bob: " + server.pendingRecords(bob)
                + ", room " + calls.room(room) + ", in a call: " + Tracking.isInCall(), rang);
        // The ring is started on the application, not from an activity, so it is taken from the
        // application's shadow.
        Intent ringing = shadowOf(app).getNextStartedActivity();
        assertEquals(SoloReceivingActivity.class.getName(), ringing.getComponent().getClassName());
        // The ringing screen gets the room id under the "live.aha.dt3" extra.
        assertEquals(room, ringing.getStringExtra("live.aha.dt3"));
        SoloReceivingActivity receiving = Robolectric.buildActivity(SoloReceivingActivity.class, ringing).setup().get();
        assertEquals("Bob**", ((TextView) receiving.findViewById(R.id.tv_name)).getText().toString());
        return receiving;
    }

    @Test
    public void incomingFriendCallIsAnsweredIntoTheCallScreen() throws Exception {
        aliceWithFriendBob();
        // Bob calls Alice as a friend; the returned room is the one the ring must name.
        String room = calls.callFriend(bob, me, true);
        SoloReceivingActivity receiving = incomingCall(room);

        receiving.findViewById(R.id.bt_answer).performClick();
        assertTrue(receiving.isFinishing());
        // Answering finishes the ringing screen and starts the call screen from it for result.
        ShadowActivity.IntentForResult started = startedFrom(receiving, SoloCallingActivity.class);
        // the caller, as the push named him, is the other side of the call
        assertEquals(bob, started.intent.getStringExtra("live.aha.dt"));
        assertEquals(room, started.intent.getStringExtra("org.appspot.apprtc.ROOMID"));

        SoloCallingActivity call = Robolectric.buildActivity(SoloCallingActivity.class, started.intent).setup().get();
        assertEquals("Bob**", ((TextView) call.findViewById(R.id.tv_name_large)).getText().toString());
        // Bob joins the room, so the call connects and the exit button ends it at once.
        calls.joinRoom(room, bob);
        assertTrue("connected", SignedInUser.await(() -> call.findViewById(R.id.bt_exit).getVisibility() == View.VISIBLE));
        call.findViewById(R.id.bt_exit).performClick();
        assertTrue(call.isFinishing());
        assertTrue("ended", SignedInUser.await(() -> (Boolean) calls.room(room).get("ended")));
    }

    @Test
    public void offeredRandomCallIsAcceptedIntoTheMatchScreen() throws Exception {
        aliceWithFriendBob();
        // A random call offered by Bob; answering it leads to the match screen, not the friend
        // call screen.
        String room = calls.offerCall(bob, me);
        SoloReceivingActivity receiving = incomingCall(room);

        receiving.findViewById(R.id.bt_answer).performClick();
        // Accepted offers start MatchFlipActivity for result 1, the same code the match page uses.
        ShadowActivity.IntentForResult started = startedFrom(receiving, MatchFlipActivity.class);
        assertEquals(1, started.requestCode);
        assertEquals(room, started.intent.getStringExtra("org.appspot.apprtc.ROOMID"));
        assertTrue(receiving.isFinishing());
        // the caller's poll hears who accepted
        List<JSONObject> records = server.pendingRecords(bob);
        JSONObject accept = records.get(records.size() - 1);
        assertEquals("accept", accept.getString("k"));
        assertEquals(me, new JSONObject(accept.getString("u")).getString("h"));
    }

    /**
     * Drains every intent the ringing screen started for result; none may be the match screen.
     */
    private static void assertNoMatchScreen(SoloReceivingActivity receiving) {
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(receiving).getNextStartedActivityForResult()) != null) {
            assertFalse(MatchFlipActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
    }

    @Test
    public void offeredRandomCallThatEndedOrWasTakenIsNotStarted() throws Exception {
        aliceWithFriendBob();
        // 204: the caller hung up before the answer
        String room = calls.offerCall(bob, me);
        SoloReceivingActivity receiving = incomingCall(room);
        // The room is ended on the server before Alice taps answer.
        calls.endRoom(room);
        receiving.findViewById(R.id.bt_answer).performClick();
        // The answer is checked with the server first, so finishing is awaited and the toast is
        // read only after it.
        assertTrue(SignedInUser.await(receiving::isFinishing));
        assertEquals(receiving.getString(R.string.error_hang_by_remote), ShadowToast.getTextOfLatestToast());
        assertNoMatchScreen(receiving);

        // 208: someone else took it first
        String carl = server.addUser("4:tok-carl", "Carl", 0, 0);
        String room2 = calls.offerCall(bob, me);
        SoloReceivingActivity second = incomingCall(room2);
        // Carl accepts the second offer before Alice; the helper's result must be 0.
        assertEquals(0, calls.acceptAs(room2, carl));
        second.findViewById(R.id.bt_answer).performClick();
        assertTrue(SignedInUser.await(second::isFinishing));
        assertEquals(second.getString(R.string.error_pick_by_others), ShadowToast.getTextOfLatestToast());
        assertNoMatchScreen(second);
    }

    @Test
    public void incomingFriendCallDeclinedTellsTheCaller() throws Exception {
        aliceWithFriendBob();
        // The same friend call, but Alice declines it below.
        String room = calls.callFriend(bob, me, false);
        SoloReceivingActivity receiving = incomingCall(room);

        // Declining finishes the ringing screen at once and shows the declined toast.
        receiving.findViewById(R.id.bt_decline).performClick();
        assertTrue(receiving.isFinishing());
        assertEquals(receiving.getString(R.string.call_declined), ShadowToast.getTextOfLatestToast());
        assertTrue("told", SignedInUser.await(() -> {
            List<JSONObject> records = server.pendingRecords(bob);
            // The newest record pending for Bob must be "frienddecline"; the empty check keeps the
            // poll from failing early.
            return !records.isEmpty() && "frienddecline".equals(records.get(records.size() - 1).optString("k"));
        }));
        List<JSONObject> records = server.pendingRecords(bob);
        assertEquals(room, records.get(records.size() - 1).getString("d"));
        // The decline names the room in "d", carries 0 in "gt" and leaves the room ended.
        assertEquals(0, records.get(records.size() - 1).getInt("gt"));
        assertTrue((Boolean) calls.room(room).get("ended"));
    }
}
