/*
 * Drives the room screen end to end under Robolectric against one stub server started for the
 * whole class. Each test signs a user in through ChatRoomHubTest's hub helpers, builds
 * ChatRoomDynamicActivity from the intent the hub tried to start, taps its views, and checks both
 * the server's state (room users, seats, points, followers) and what another member's socket
 * heard. OtherUser plays that other member over a real OkHttp WebSocket and collects every JSON
 * message it receives. Replies arrive on other threads, so most checks poll through
 * SignedInUser.await, and the main looper is idled after taps so that posted work runs. Nothing
 * here resets the server between tests, so each test creates its own users and rooms, and signOut
 * clears the signed-in user after each test.
 */
package com.dorraro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chatroom.app.ChatRoomDynamicActivity;
import com.chatroom.app.ChatRoomListAHAActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.gift.GiftDialog;
import chatroom.join.ShadowSplitInstallManagerFactory;
import live.alohanow.SignedInUser;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubserver.StubServer;

/** The room screen: entering another user's room, a seat for points, chat, gifts, leaving. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class ChatRoomScreenTest {

    // Shared by every test in the class; it is created in startServer and closed in stopServer.
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    // Runs after each test so that one test's signed-in account does not carry over into the next
    // test's openHub.
    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /** Another app in the room: a user's own socket to the room server, and what it hears. */
    static final class OtherUser extends WebSocketListener {
        /**
         * Every message the socket has received, parsed as JSON. It is a CopyOnWriteArrayList
         * because OkHttp adds to it on its reader thread while the test thread iterates over it in
         * heard(key, value).
         */
        final List<JSONObject> heard = new CopyOnWriteArrayList<>();
        final WebSocket socket;

        /**
         * Connects to the room server under the session id returned by addSession, with this
         * listener receiving the callbacks. A read timeout of 0 turns off OkHttp's read timeout,
         * so a quiet room does not drop the socket while the test waits.
         */
        OtherUser(String sessionId) {
            socket = new OkHttpClient.Builder().readTimeout(0, TimeUnit.MILLISECONDS).build().newWebSocket(
                    new Request.Builder().url("wss://rooms.example/chatroom/" + sessionId + "/l").build(), this);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // A frame that is not valid JSON becomes an AssertionError instead of being dropped
            // without notice.
            try {
                heard.add(new JSONObject(text));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Builds one JSON object from alternating key and value arguments: send("cmd", "join",
         * "k", room) gives {"cmd":"join","k":room}. Every key must be a String, and an odd count
         * reads past the end of the array at kv[i + 1].
         */
        void send(Object... kv) throws Exception {
            JSONObject o = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
            socket.send(o.toString());
        }

        /**
         * True once any message received so far holds this value under this key. optString returns
         * an empty string for a missing key, so a non-empty value never matches a message that
         * lacks the key.
         */
        boolean heard(String key, String value) {
            for (JSONObject o : heard) {
                if (value.equals(o.optString(key))) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void newUserEntersAnotherRoomTakesASeatChatsAndLeaves() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String bobsRoom = server.addRoom(bob, "Bob's lounge");
        OtherUser bobApp = new OtherUser(server.addSession(bob));
        // The other member joins the room over its socket. The "m" tag lets the test wait for the
        // message that carries "j1" back, so the join has been handled before the signed-in user
        // enters.
        bobApp.send("cmd", "join", "k", bobsRoom, "n", "Bob", "g", 0, "m", "j1");
        assertTrue(SignedInUser.await(() -> bobApp.heard("m", "j1")));

        // Signs in a fresh user with 100 points and opens the hub. AccountSession.userId is read
        // only after this call, once that user is signed in.
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Alice", 100);
        // Room members are identified by "l_" plus the account id, both in the server's lists and
        // in socket messages.
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomHubTest.hotRow(hub, "Bob's lounge").performClick();
        Intent enter = ChatRoomHubTest.awaitStarted(hub, ChatRoomHubTest.ROOM_SCREEN);
        // Robolectric records started activities instead of launching them, so the recorded intent
        // is replayed into a real activity through setup(), which runs create, start and resume.
        ChatRoomDynamicActivity room = Robolectric.buildActivity(ChatRoomDynamicActivity.class, enter).setup().get();

        // joined: the server has Alice in the room, Bob's app heard her come in, the title shows
        assertTrue("joined", SignedInUser.await(() -> server.roomUsers(bobsRoom).contains(me)));
        // The other member's socket receives the newcomer's id under "h".
        assertTrue(SignedInUser.await(() -> bobApp.heard("h", me)));
        TextView title = room.findViewById(live.alohanow.chatroom.R.id.tv_title);
        assertTrue(SignedInUser.await(() -> "Bob's lounge".contentEquals(title.getText())));

        // following the room (once the room's info is in)
        assertTrue(SignedInUser.await(() -> showing(room, bobsRoom)));
        // The follow tap comes only after showing() confirms that this room's info is loaded. That
        // check also rules out info left over from a room in an earlier test.
        TextView follow = room.findViewById(live.alohanow.chatroom.R.id.bt_follow);
        follow.performClick();
        assertTrue("following", SignedInUser.await(() -> server.roomFollowers(bobsRoom)
                .contains(com.velbetro.sayhi.AccountSession.userId)));
        assertTrue(SignedInUser.await(() -> room.getString(live.alohanow.chatroom.R.string.followed).contentEquals(follow.getText())));

        // a seat for points: the menu of an empty seat, "to broadcast", the price prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The record-audio permission is granted just before this, because taking a seat puts the
        // user on the mic.
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        // Without a layout pass the RecyclerView has no seat children to tap.
        layout(seats);
        seatMenu(seats, 1, room.getString(live.alohanow.R.string.to_broadcast));
        assertTrue(SignedInUser.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's seat list holds the member id at index 1 once the price prompt's positive
        // button was tapped.
        assertTrue("seated", SignedInUser.await(() -> me.equals(server.roomSeats(bobsRoom).get(1))));
        // Read directly, without polling, because the seat is already confirmed on the server: the
        // seat cost 10 of the 100 points, leaving 90.
        assertEquals(100 - 10, server.points(com.velbetro.sayhi.AccountSession.userId));
        // The other member is told of the seat change with "e" set to "up".
        assertTrue(SignedInUser.await(() -> bobApp.heard("e", "up")));

        // the own mic off and on again (the voice engine reports it; the seat shows it)
        assertTrue("in the voice channel", SignedInUser.await(() -> room.getRoomController().getVoiceEngineInstance().joined));
        // The mic button toggles mute only after the voice engine has joined its channel, as
        // checked just above; the seat manager reports the mute state per member id.
        room.findViewById(live.alohanow.chatroom.R.id.btn_mic).performClick();
        assertTrue("muted", SignedInUser.await(() -> room.getRoomController().getSeatManager().isMuted(me)));
        room.findViewById(live.alohanow.chatroom.R.id.btn_mic).performClick();
        assertTrue("unmuted", SignedInUser.await(() -> !room.getRoomController().getSeatManager().isMuted(me)));

        // sharing the room's link with other apps
        room.findViewById(live.alohanow.chatroom.R.id.bt_share).performClick();
        // Idling runs the posted work that shows the share dialog, so getLatestDialog returns it.
        shadowOf(Looper.getMainLooper()).idle();
        // tv2 in that dialog is the entry that shares to other apps; tapping it starts a chooser.
        ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.tv2).performClick();
        Intent chooser = shadowOf(room).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as EXTRA_INTENT. Its text must end in the
        // link built from the room id through TextFormatter.toDisplayCode.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "https://app.example/c/" + app.chatroom.TextFormatter.toDisplayCode(bobsRoom)));

        // the member list: the others in the room
        room.findViewById(live.alohanow.chatroom.R.id.btn_num).performClick();
        // Idling lets the fragment transaction commit, so the member dialog is among the fragment
        // manager's fragments.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment members = null;
        // If several fragments match, the last one wins.
        for (androidx.fragment.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof common.customview.MemberListDialog) {
                members = (androidx.fragment.app.DialogFragment) f;
            }
        }
        View memberView = members.getView();
        // The member list is nested: rv_member_list's first child is a RecyclerView of pages, and
        // each page is itself a RecyclerView of user rows. Each poll lays the tree out again,
        // since rows appear only after the data arrives and a layout pass runs.
        assertTrue("Bob in the member list", SignedInUser.await(() -> {
            layout(memberView);
            RecyclerView pager = (RecyclerView) ((ViewGroup) memberView.findViewById(live.alohanow.R.id.rv_member_list)).getChildAt(0);
            // No page laid out yet means the member data has not arrived, so await polls again.
            if (pager.getChildCount() == 0) {
                return false;
            }
            RecyclerView users = (RecyclerView) pager.getChildAt(0);
            for (int i = 0; users != null && i < users.getChildCount(); i++) {
                if ("Bob".contentEquals(((TextView) users.getChildAt(i).findViewById(android.R.id.text1)).getText())) {
                    return true;
                }
            }
            return false;
        }));
        members.dismiss();
        // Idling after dismiss removes the dialog before the chat steps tap the room screen.
        shadowOf(Looper.getMainLooper()).idle();

        // chat both ways
        EditText input = room.findViewById(live.alohanow.chatroom.R.id.et_input);
        input.setText("hello room");
        // IME_ACTION_SEND fires the same editor-action handler as the keyboard's send key.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The other member's socket receives the typed text under "d".
        assertTrue(SignedInUser.await(() -> bobApp.heard("d", "hello room")));
        RecyclerView messages = room.findViewById(live.alohanow.chatroom.R.id.rv_message_list);
        // The row count is taken before the incoming message, so the check passes only on a new
        // row, whatever join notices the list already holds.
        int before = messages.getAdapter().getItemCount();
        bobApp.send("cmd", "msg", "k", bobsRoom, "d", "hi Alice", "m", "m1");
        assertTrue(SignedInUser.await(() -> messages.getAdapter().getItemCount() > before));

        // a gift to Bob (the one other user here) from the gift panel: the points go to him
        server.setGiftPrice("rose_5", 5);
        // The gift price was set to 5 just above, so the point checks below work out as 100 − 10
        // for the seat − 5 for the gift = 85 for the sender, 5 for the receiver and 5 of
        // experience for the room.
        room.findViewById(live.alohanow.chatroom.R.id.btn_gift).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift panel is a fragment added under the tag "giftdlg".
        GiftDialog panel = (GiftDialog) room.getSupportFragmentManager().findFragmentByTag("giftdlg");
        ViewPager2 pages = panel.getView().findViewById(live.alohanow.R.id.vp2);
        // A lambda can capture only effectively final locals, so a one-element array carries the
        // found page out of it.
        RecyclerView[] page = new RecyclerView[1];
        assertTrue("the gifts loaded", SignedInUser.await(() -> {
            layout(panel.getView());
            // A ViewPager2's first child is its internal RecyclerView. That RecyclerView's first
            // child is the first page of gifts, and the page is a RecyclerView of gift cells.
            RecyclerView inner = (RecyclerView) pages.getChildAt(0);
            page[0] = inner.getChildCount() > 0 ? (RecyclerView) inner.getChildAt(0) : null;
            return page[0] != null && page[0].getChildCount() > 0;
        }));
        // The first gift cell is picked; the later check for "rose_5" relies on that cell being
        // the gift priced above.
        page[0].getChildAt(0).performClick();
        // the receiver: Bob, from the list of the others in the room
        panel.getView().findViewById(live.alohanow.R.id.people_ll).performClick();
        // people_ll opens a pop-up of possible receivers; idling shows it, so getLatestPopupWindow
        // returns it.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView people = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(live.alohanow.R.id.textPicsRV);
        // The names seen are joined with ';' only for the failure message.
        StringBuilder names = new StringBuilder();
        View bobRow = null;
        layout(people);
        for (int i = 0; i < people.getChildCount(); i++) {
            CharSequence name = ((TextView) people.getChildAt(i).findViewById(live.alohanow.R.id.nametv)).getText();
            names.append(name).append(';');
            if ("Bob".contentEquals(name)) {
                // If several rows match, the last one wins.
                bobRow = people.getChildAt(i);
            }
        }
        assertTrue("Bob among the receivers: " + names, bobRow != null);
        bobRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        panel.getView().findViewById(live.alohanow.R.id.tv_send).performClick();
        // The other member's socket receives the gift id under "d".
        assertTrue("Bob's app saw the gift", SignedInUser.await(() -> bobApp.heard("d", "rose_5")));
        assertEquals(100 - 10 - 5, server.points(com.velbetro.sayhi.AccountSession.userId));
        assertEquals(5, server.points(bob));
        // The gift's price is also added to the room's experience.
        assertEquals(5, server.roomExp(bobsRoom));

        // the room's gift ranking: Alice gave 5 points today
        room.findViewById(live.alohanow.chatroom.R.id.iv_ranking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.DialogFragment ranking = null;
        // The ranking dialog is found the same way as the member list, taking the last fragment of
        // its class.
        for (androidx.fragment.app.Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (f instanceof common.customview.RoomRankListDialog) {
                ranking = (androidx.fragment.app.DialogFragment) f;
            }
        }
        View rankView = ranking.getView();
        assertTrue("Alice ranked", SignedInUser.await(() -> {
            layout(rankView);
            // showsText matches whole texts only, so "5" needs a view whose text is exactly 5, not
            // one showing 15.
            return showsText(rankView, "Alice") && showsText(rankView, "5");
        }));
        ranking.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // off the seat, then out of the room
        seatMenu(seats, 1, room.getString(live.alohanow.R.string.to_audience));
        // The server marks a free seat with an empty string; a closed seat is "0", as in
        // ownerLocksASeatAndMovesAUserOffOne.
        assertTrue("off the seat", SignedInUser.await(() -> "".equals(server.roomSeats(bobsRoom).get(1))));

        leave(room);
        assertTrue("left", SignedInUser.await(() -> !server.roomUsers(bobsRoom).contains(me)));
        // The screen finishes as part of leaving, so this is checked directly.
        assertTrue(room.isFinishing());
        // 1000 is the WebSocket normal-closure code.
        bobApp.socket.close(1000, "done");
    }

    @Test
    public void lockedRoomAsksForThePasswordUntilItIsRight() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String bobsRoom = server.addRoom(bob, "Bob's secret");
        // The stored value is the MD5 hex of the phrase, as AppUtils.md5Hex gives it; only the
        // exact phrase typed later lets the user in.
        server.setRoomPassword(bobsRoom, app.billing.AppUtils.md5Hex("open sesame"));

        // The new user starts with 0 points; entering the locked room needs no seat.
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Eve", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomHubTest.hotRow(hub, "Bob's secret").performClick();
        Intent enter = ChatRoomHubTest.awaitStarted(hub, ChatRoomHubTest.ROOM_SCREEN);
        // a locked room is listed with its lock, and opened as one
        assertTrue(enter.getStringExtra("rname").startsWith("#"));
        ChatRoomDynamicActivity room = Robolectric.buildActivity(ChatRoomDynamicActivity.class, enter).setup().get();

        // 416: the password prompt; a wrong one is refused and asked again
        answerPassword("guess");
        // The wrong guess brings the wrong-password toast. The next answerPassword call waits for
        // the prompt to show again.
        assertTrue(SignedInUser.await(() -> room.getString(live.alohanow.R.string.error_wrong_password)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Read right away, without polling: the refusal has already come back, so the user must
        // not be in the room.
        assertFalse(server.roomUsers(bobsRoom).contains(me));
        answerPassword("open sesame");
        assertTrue("joined", SignedInUser.await(() -> server.roomUsers(bobsRoom).contains(me)));
        leave(room);
    }

    /**
     * Refused joins close the screen: 421 the room is gone, 424 the user was blocked there (rows
     * listed before that; a dialog whose button exits), 419 the day's rooms are used up (a toast).
     */
    @Test
    public void refusedJoinsCloseTheRoomScreen() throws Exception {
        String[] rooms = new String[3];
        // The rooms and the daily limit are set up in the callback given to openHub, which
        // receives the new user's id. An array holds the room ids because the lambda cannot assign
        // to locals.
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Ivy", 0, id -> {
            rooms[0] = server.addRoom(server.addUser("4:tok-gone", "Gus", 0, 0), "Gone room");
            rooms[1] = server.addRoom(server.addUser("4:tok-strict", "Sid", 0, 0), "Strict room");
            rooms[2] = server.addRoom(server.addUser("4:tok-open", "Opal", 0, 0), "Open room");
            // With a daily limit of 0, a room that would otherwise admit the user answers 419, as
            // the third room does below.
            server.setDailyRoomLimit(id, 0);
        });

        // The row is fetched while the room is still listed and the room is closed afterwards, so
        // the tap enters a room the server no longer has and gets 421.
        View gone = ChatRoomHubTest.hotRow(hub, "Gone room");
        server.closeRoom(rooms[0]);
        ChatRoomDynamicActivity room = enter(hub, gone);
        assertTrue("421", SignedInUser.await(room::isFinishing));
        assertEquals(room.getString(live.alohanow.chatroom.R.string.error_room_not_exist),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        View strict = ChatRoomHubTest.hotRow(hub, "Strict room");
        // Blocking the member id in the second room makes its join answer 424.
        server.blockInRoom(rooms[1], "l_" + com.velbetro.sayhi.AccountSession.userId);
        room = enter(hub, strict);
        assertTrue("424", SignedInUser.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog blocked = (AlertDialog) ShadowDialog.getLatestDialog();
        // The blocked dialog must show the hint_block text somewhere in its view tree.
        assertTrue(showsText(blocked.getWindow().getDecorView(), room.getString(live.alohanow.chatroom.R.string.hint_block)));
        // The positive button exits; idling runs the finish it triggers.
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());

        // The third room is open, so only the daily limit refuses it.
        room = enter(hub, ChatRoomHubTest.hotRow(hub, "Open room"));
        assertTrue("419", SignedInUser.await(room::isFinishing));
        assertEquals(room.getString(live.alohanow.R.string.error_daily_limit_reached),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The refused user was never added to the open room.
        assertTrue(server.roomUsers(rooms[2]).isEmpty());
    }

    /** Taps a room's row in the hub and builds the room screen it starts. */
    private static ChatRoomDynamicActivity enter(ChatRoomListAHAActivity hub, View row) throws Exception {
        // Tapping a row makes the hub record an intent for the room screen, and the screen is
        // built from that intent.
        row.performClick();
        Intent enter = ChatRoomHubTest.awaitStarted(hub, ChatRoomHubTest.ROOM_SCREEN);
        return Robolectric.buildActivity(ChatRoomDynamicActivity.class, enter).setup().get();
    }

    /**
     * The mic timers (the room's clock): a seated owner alone in the room goes off the mic after a
     * minute; with others there, a member without VIP after four hours. Each says why in the chat.
     */
    @Test
    public void seatedUserGoesOffTheMicWhenAloneOrAfterFourHours() throws Exception {
        // The other user is only created on the server here; it joins later, after the first
        // timeout.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Tia", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // In the user's own room the room id is the member id itself, which is why roomSeats and
        // the join's "k" below both use me.
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        RecyclerView messages = room.findViewById(live.alohanow.chatroom.R.id.rv_message_list);
        AgoraRtcManager voice = room.getRoomController().getVoiceEngineInstance();

        // alone: a minute on the mic (in the voice channel), then off
        takeSeat(room, seats, me);
        assertTrue(SignedInUser.await(() -> voice.joined));
        // idleFor advances the main looper's clock: after 59 seconds the user is still seated, and
        // 2 more (61 in all) pass the one-minute mark, so the timer takes the lone owner off.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
        assertEquals(me, server.roomSeats(me).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue("off the mic", SignedInUser.await(() -> "".equals(server.roomSeats(me).get(0))));
        // The reason shows up as a message row with the off_mic_timeout text.
        assertTrue(SignedInUser.await(() -> {
            layout(messages);
            return showsText(messages, room.getString(live.alohanow.chatroom.R.string.off_mic_timeout));
        }));

        // Bob is in: no idle check, but four hours on the mic end too
        OtherUser bobApp = new OtherUser(server.addSession(bob));
        bobApp.send("cmd", "join", "k", me, "n", "Bob", "g", 0, "m", "j1");
        // A user list of 2 means the other member's join reached the screen, so the check for
        // being alone no longer applies when the seat is taken again.
        assertTrue(SignedInUser.await(() -> room.getRoomController().getUserListLiveData().getValue() != null
                && room.getRoomController().getUserListLiveData().getValue().size() == 2));
        takeSeat(room, seats, me);
        assertTrue(SignedInUser.await(() -> voice.joined));
        // 239 minutes leaves the user seated; 2 more (241 in all) pass the four-hour mark of 240
        // minutes.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(239));
        assertEquals(me, server.roomSeats(me).get(0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(2));
        assertTrue("off the mic", SignedInUser.await(() -> "".equals(server.roomSeats(me).get(0))));
        assertTrue(SignedInUser.await(() -> {
            layout(messages);
            return showsText(messages, room.getString(live.alohanow.chatroom.R.string.off_mic_timeout_auto_off));
        }));
        bobApp.socket.close(1000, "done");
        leave(room);
    }

    /** The music button: only on a seat with the mic on, where it opens the preset music. */
    @Test
    public void musicNeedsASeatWithTheMicOn() throws Exception {
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Mia", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);
        View music = room.findViewById(live.alohanow.chatroom.R.id.cb_mixing);
        String needMic = room.getString(live.alohanow.chatroom.R.string.error_need_take_mic);

        // Not seated yet, so the tap only shows the need-mic toast.
        music.performClick();
        assertEquals(needMic, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        takeSeat(room, room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid), me);
        AgoraRtcManager voice = room.getRoomController().getVoiceEngineInstance();
        assertTrue(SignedInUser.await(() -> voice.joined));

        // the mic off: still no music
        room.findViewById(live.alohanow.chatroom.R.id.btn_mic).performClick();
        // Here the mute state is read from the audio mixer's micMuted field, not from the seat
        // manager.
        assertTrue(SignedInUser.await(() -> voice.getAudioMixer().micMuted));
        // Reset so that the next assertion sees a toast from this tap, not the one left over from
        // the first tap.
        org.robolectric.shadows.ShadowToast.reset();
        music.performClick();
        assertEquals(needMic, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        room.findViewById(live.alohanow.chatroom.R.id.btn_mic).performClick();
        assertTrue(SignedInUser.await(() -> !voice.getAudioMixer().micMuted));
        music.performClick();
        // With the mic on, the tap adds a MusicPresetDialog under the tag "music_preset"; idling
        // commits it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.getSupportFragmentManager().findFragmentByTag("music_preset") instanceof common.customview.MusicPresetDialog);
        ((androidx.fragment.app.DialogFragment) room.getSupportFragmentManager().findFragmentByTag("music_preset")).dismiss();
        leave(room);
    }

    /** Gifts that come while one plays wait for it, then play in turn. */
    @Test
    public void aGiftThatComesDuringAnotherPlaysAfterIt() throws Exception {
        // The other user starts with 20 points, enough for the two gifts of 5 sent below.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 20);
        server.setGiftPrice("rose_5", 5);
        // The animation file the stub serves for this gift id, so the gift's download can finish.
        server.putFile("/0gift/rose_5.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Gia", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);
        OtherUser bobApp = new OtherUser(server.addSession(bob));
        bobApp.send("cmd", "join", "k", me, "n", "Bob", "g", 0, "m", "j1");
        // Waits for the tagged join reply before any gift is sent.
        assertTrue(SignedInUser.await(() -> bobApp.heard("m", "j1")));

        // both downloaded before the screen's thread runs: the second waits for the first
        bobApp.send("cmd", "gift", "k", me, "t", "0", "d", "rose_5", "n", 1, "m", "g1");
        // Two gifts are sent back to back, tagged g1 and g2, each one rose_5.
        bobApp.send("cmd", "gift", "k", me, "t", "0", "d", "rose_5", "n", 1, "m", "g2");
        // A real-time pause: the sockets and downloads run on real threads, which idling the
        // looper does not advance.
        Thread.sleep(3000);
        // The main looper then runs everything those threads posted, so both gifts are queued
        // before either one plays.
        shadowOf(Looper.getMainLooper()).idle();
        // The gift queue is a private field, so it is read by reflection. An empty pending list
        // means both gifts have played in turn.
        assertTrue(SignedInUser.await(() -> BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(
                org.robolectric.util.ReflectionHelpers.getField(room, "giftQueue")).isEmpty()));
        // The owner received both gifts: 2 × 5 = 10 points from a start of 0.
        assertEquals(10, server.points(com.velbetro.sayhi.AccountSession.userId));
        bobApp.socket.close(1000, "done");
        leave(room);
    }

    /** Takes seat 0 from its menu and waits until the server has the user on it. */
    private static void takeSeat(ChatRoomDynamicActivity room, RecyclerView seats, String me) throws Exception {
        seatMenu(seats, 0, room.getString(live.alohanow.R.string.to_broadcast));
        // The server is asked by the room id, which for one's own room is the member id.
        assertTrue("seated", SignedInUser.await(() -> me.equals(server.roomSeats(me).get(0))));
    }

    /** Leaves the room from its exit button ("exit", not "keep"). */
    /** Whether the room screen has this room's info (the rooms' data outlives a test's room). */
    static boolean showing(ChatRoomDynamicActivity room, String roomId) {
        // The controller's LiveData holds the latest RoomInfo2, and it is null until the info has
        // loaded.
        model.RoomInfo2 info = room.getRoomController().getRoomLiveData().getValue();
        return info != null && roomId.equals(info.roomId);
    }

    static void leave(ChatRoomDynamicActivity room) throws InterruptedException {
        // Leaves the room from its exit button. The button opens a dialog whose bt_action entry
        // leaves; bt_cancel, used in ownerLocksASeatAndMovesAUserOffOne, keeps the room instead.
        room.findViewById(live.alohanow.chatroom.R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the voice engine outlives the test: its leaving, on its own thread, and the states it
        // posts to the main thread end here, as a post left at the test's end would be lost
        AgoraRtcManager engine = room.getRoomController().getVoiceEngineInstance();
        // Waits until the engine is neither joined nor joining.
        assertTrue("left the voice channel", SignedInUser.await(() -> !engine.joined && !engine.joining));
        // The engine's HandlerThread is found among all live threads by its name "RoomRtcHandler".
        // Its looper and the main looper are idled in turn three times, so that a message one
        // posts to the other, and any reply, both run.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && "RoomRtcHandler".equals(t.getName())) {
                for (int i = 0; i < 3; i++) {
                    shadowOf(((android.os.HandlerThread) t).getLooper()).idle();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
        }
    }

    /** Types into the password prompt once it shows, and confirms. */
    private static void answerPassword(String password) throws Exception {
        // Each call checks for a showing AlertDialog with a visible negative button, so the second
        // call finds the prompt again after a refusal.
        assertTrue("password prompt", SignedInUser.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.button2) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).isShown()));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Walks the dialog's view tree and takes the first EditText it finds.
        EditText field = findEditText(prompt.getWindow().getDecorView());
        field.setText(password);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm tap's posted work run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a TextView in this tree shows exactly this text. */
    static boolean showsText(View v, String text) {
        // Depth-first search that stops at the first match; contentEquals compares the whole text.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (showsText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Depth-first search that returns the first EditText found, or null when the tree has none.
    private static EditText findEditText(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownerLocksASeatAndMovesAUserOffOne() throws Exception {
        // The other user starts with 50 points; the seat taken below costs 10, leaving the 40
        // checked later.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 50);
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, hub);

        // the owner closes seat 4
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        layout(seats);
        // close_seat is an item in the owner's seat menu; afterwards the server marks seat 4 with
        // "0", unlike the "" of an empty seat.
        seatMenu(seats, 4, room.getString(live.alohanow.R.string.close_seat));
        assertTrue("seat 4 closed", SignedInUser.await(() -> "0".equals(server.roomSeats(me).get(4))));

        // Bob comes in and takes seat 2 (10 points); the owner moves him to the audience
        OtherUser bobApp = new OtherUser(server.addSession(bob));
        bobApp.send("cmd", "join", "k", me, "n", "Bob", "g", 0, "m", "j1");
        // The other member asks for seat 2 at 10 points over its socket, so 50 − 10 = 40.
        bobApp.send("cmd", "up", "k", me, "p", 2, "pts", 10, "m", "u1");
        assertTrue(SignedInUser.await(() -> ("l_" + bob).equals(server.roomSeats(me).get(2))));
        assertEquals(40, server.points(bob));
        // Two things must hold before the owner's menu on seat 2 is used: the seat's image is
        // visible (alpha above 0), and the seat manager places the member at index 2.
        assertTrue("Olga's app shows Bob on seat 2", SignedInUser.await(() -> {
            layout(seats);
            return seats.getChildAt(2).findViewById(live.alohanow.chatroom.R.id.iv_seat).getAlpha() > 0
                    && room.getRoomController().getSeatManager().indexOfUser("l_" + bob) == 2;
        }));
        seatMenu(seats, 2, room.getString(live.alohanow.R.string.to_audience));
        assertTrue("Bob is off the seat", SignedInUser.await(() -> "".equals(server.roomSeats(me).get(2))));
        // The moved member's socket is told with "e" set to "down".
        assertTrue(SignedInUser.await(() -> bobApp.heard("e", "down")));
        bobApp.socket.close(1000, "done");

        // "keep": the room screen goes, the room stays joined behind a bubble over other screens
        room.findViewById(live.alohanow.chatroom.R.id.btn_exit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // bt_cancel is the "keep" choice: the screen finishes, but the user stays in the room on
        // the server.
        ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.bt_cancel).performClick();
        assertTrue(room.isFinishing());
        // A plain activity started now shows the floating bubble; its title is the default room
        // name built from the owner's name.
        androidx.appcompat.app.AppCompatActivity other = Robolectric.buildActivity(
                androidx.appcompat.app.AppCompatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView bubbleTitle = other.findViewById(live.alohanow.R.id.floating_title);
        assertEquals(room.getString(live.alohanow.chatroom.R.string.ch_room_name_default, "Olga"),
                bubbleTitle.getText().toString());
        assertTrue(server.roomUsers(me).contains(me));
        // tapping the bubble goes back to the room; its close mark leaves it
        View bubble = bubbleTitle;
        // Climbs from the title view up to the enclosing FloatingIconView, which is the view that
        // takes the tap.
        while (!(bubble instanceof floatingoverlay.FloatingIconView)) {
            bubble = (View) bubble.getParent();
        }
        bubble.performClick();
        // Tapping the bubble starts the room screen again from the other activity.
        assertEquals(ChatRoomHubTest.ROOM_SCREEN, shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        // android.R.id.mask is the bubble's close mark; tapping it leaves the room.
        other.findViewById(android.R.id.mask).performClick();
        assertTrue("left", SignedInUser.await(() -> !server.roomUsers(me).contains(me)));
    }

    static void layout(View v) {
        // Delegates to ChatRoomHubTest.layout; callers use it before reading a view tree's
        // children.
        ChatRoomHubTest.layout(v);
    }

    /**
     * Taps a seat until its menu offers this item (a user-enter notice may cover the menu, and the
     * owner's items need the room's info), then taps the item.
     */
    static void seatMenu(RecyclerView seats, int seat, String title) throws Exception {
        // Each poll lays out the grid, taps the seat's image, idles so the pop-up shows, and looks
        // for the item. Only the pop-up shown last is read, so a retap that opens a fresh menu
        // replaces a covered one.
        assertTrue("menu item " + title, SignedInUser.await(() -> {
            layout(seats);
            seats.getChildAt(seat).findViewById(live.alohanow.chatroom.R.id.iv_seat).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            return menuItem(title) != null;
        }));
        // clickMenuItem reads the latest pop-up again, which is the menu found in the last poll.
        clickMenuItem(title);
    }

    /** Taps the item with this title in the pop-up menu shown last. */
    static void clickMenuItem(String title) {
        // Idling first lets a pop-up posted since the last tap show.
        shadowOf(Looper.getMainLooper()).idle();
        View item = menuItem(title);
        if (item == null) {
            throw new AssertionError("no menu item " + title);
        }
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The item with this title in the pop-up shown last, if that is a menu. */
    private static View menuItem(String title) {
        // Only the pop-up shown last is searched. Its content view's direct children are the
        // items, matched by exact text, and the result is null when that content is not a
        // ViewGroup or holds no such item.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (menu != null && menu.getContentView() instanceof ViewGroup) {
            ViewGroup items = (ViewGroup) menu.getContentView();
            for (int i = 0; i < items.getChildCount(); i++) {
                if (items.getChildAt(i) instanceof TextView && title.contentEquals(((TextView) items.getChildAt(i)).getText())) {
                    return items.getChildAt(i);
                }
            }
        }
        return null;
    }
}
