/*
 * Robolectric tests of the room-list hub. They run against one StubServer kept for the whole
 * class, with the split-install shadows so the rooms module installs locally. openHub signs a user
 * in, taps the main page's rooms button and advances the looper 600 ms. It then builds the hub
 * from the intent the main page recorded. Its static helpers (openHub, enterMyRoom, hotRow,
 * pageList, awaitStarted, layout, confirmLatestAlert) are also used by ChatRoomPickerTest.
 * Outcomes are checked by polling server state and views through SignedInUser.await, and each test
 * signs out afterwards.
 */
package com.dorraro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chatroom.app.ChatRoomListAHAActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import chatroom.join.ShadowSplitInstallManagerFactory;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The room-list hub: the own room (made or entered), the hot list, following. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class ChatRoomHubTest {

    // Started once before the first test and closed after the last, so all tests in the class
    // share its state.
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
        // Runs after every test so the next openHub starts from no signed-in user.
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * A user signed in on the main page who taps its rooms button: the join dialog waits for the
     * rooms module and starts the hub, which is built with the intent it was started with.
     */
    static ChatRoomListAHAActivity openHub(StubServer server, String name, int points) throws Exception {
        // Passes a setup step that does nothing, so no server state is prepared before the main
        // page opens.
        return openHub(server, name, points, id -> { });
    }

    /** As above; the server state for the new user is set up first (given the user's id). */
    static ChatRoomListAHAActivity openHub(StubServer server, String name, int points,
            java.util.function.Consumer<String> before) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // SignedInUser.create returns the new user's id. The caller's setup gets that id before
        // any screen opens, so follows or VIP status are on the server when the hub first loads.
        before.accept(SignedInUser.create(ctx, server, name, "tok-" + name, "pwd-" + name, points));
        MainActivity main = SignedInUser.mainPage(name);
        main.findViewById(R.id.bt_chatroom).performClick();
        // 600 ms passes both split-install reports (250 and 500 ms). With less than 500 ms the
        // INSTALLED report is not sent, and the join dialog has not yet started the hub.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Robolectric records started activities without launching them, so the hub is built by
        // hand from the recorded intent.
        Intent hub = started(main, ChatRoomListAHAActivity.class.getName());
        return Robolectric.buildActivity(ChatRoomListAHAActivity.class, hub).setup().get();
    }

    /** The header's own-room button, once the header shows the user's room (or the offer of one). */
    static View myRoom(ChatRoomListAHAActivity hub) throws Exception {
        TextView status = hub.findViewById(live.alohanow.chatroom.R.id.tv_status);
        // A non-empty status text marks the header as loaded; if await gives up first, the
        // assertion fails instead of returning the button.
        assertTrue("my room loaded", SignedInUser.await(() -> status.getText().length() > 0));
        return hub.findViewById(live.alohanow.chatroom.R.id.room_me);
    }

    /** The own room entered from the hub, once the server has the user in it and the screen its info (its owner). */
    static com.chatroom.app.ChatRoomDynamicActivity enterMyRoom(StubServer server, ChatRoomListAHAActivity hub) throws Exception {
        // The own room's id is the user's id prefixed with l_; the server is queried under that
        // id.
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        myRoom(hub).performClick();
        com.chatroom.app.ChatRoomDynamicActivity room = Robolectric.buildActivity(
                com.chatroom.app.ChatRoomDynamicActivity.class, awaitStarted(hub, ROOM_SCREEN)).setup().get();
        // Needs all three at once: the server lists the user in the room, the screen shows the
        // room's info for that user, and the seat manager treats the user as owner.
        assertTrue("joined", SignedInUser.await(() -> server.roomUsers(me).contains(me)
                && ChatRoomScreenTest.showing(room, me) && room.getRoomController().getSeatManager().isRoomOwner()));
        return room;
    }

    /** The next activity the app started with this class name (others on the way are skipped). */
    static Intent started(android.app.Activity a, String className) {
        Intent i;
        // Pops recorded starts in order. Intents before the match are discarded, while those after
        // it stay queued for later calls.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        // Reached only when the queue is empty, so every intent that did not match is gone by
        // then.
        throw new AssertionError(className + " was not started");
    }

    // Component class name compared against recorded intents in awaitStarted.
    static final String ROOM_SCREEN = "com.chatroom.app.ChatRoomDynamicActivity";

    @Test
    public void newUserCreatesTheOwnRoomAndEntersIt() throws Exception {
        ChatRoomListAHAActivity hub = openHub(server, "Alice", 100);
        String me = com.velbetro.sayhi.AccountSession.userId;
        TextView status = hub.findViewById(live.alohanow.chatroom.R.id.tv_status);
        // no room yet: the header invites to make one
        assertTrue(SignedInUser.await(() -> status.getText().length() > 0));

        hub.findViewById(live.alohanow.chatroom.R.id.room_me).performClick();
        // The first tap creates the room; seats appearing on the server under l_ plus the id show
        // that it exists.
        assertTrue("the room is made", SignedInUser.await(() -> server.roomSeats("l_" + me) != null));
        Intent room = awaitStarted(hub, ROOM_SCREEN);
        assertEquals("l_" + me, room.getStringExtra("rid"));
        // a new room opens with its title editor
        assertTrue(room.getBooleanExtra("eTitle", false));
        TextView title = hub.findViewById(live.alohanow.chatroom.R.id.tv_my_name);
        String defaultName = hub.getString(live.alohanow.chatroom.R.string.ch_room_name_default, "Alice");
        // The header's title becomes the default room name formatted with the user's name.
        assertTrue(SignedInUser.await(() -> defaultName.contentEquals(title.getText())));

        // tapping it again enters it (420: it is there already)
        hub.findViewById(live.alohanow.chatroom.R.id.room_me).performClick();
        assertEquals("l_" + me, awaitStarted(hub, ROOM_SCREEN).getStringExtra("rid"));
    }

    @Test
    public void hotListShowsOtherRoomsAndEntersOne() throws Exception {
        // addUser returns the new user's id, which addRoom takes as owner; addRoom returns the
        // room's id.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String bobsRoom = server.addRoom(bob, "Bob's lounge");
        ChatRoomListAHAActivity hub = openHub(server, "Carol", 100);

        ViewPager2 pager = hub.findViewById(live.alohanow.chatroom.R.id.view_pager);
        View row = hotRow(hub, "Bob's lounge");

        row.performClick();
        Intent room = awaitStarted(hub, ROOM_SCREEN);
        assertEquals(bobsRoom, room.getStringExtra("rid"));
        // The name extra carries a leading O before the room's name.
        assertEquals("OBob's lounge", room.getStringExtra("rname"));
        assertNotNull(pager);
    }

    @Test
    public void followedRoomsAreListedAndUnfollowedRoomsReported() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String bobsRoom = server.addRoom(bob, "Bob's den");
        // One-element array so the setup lambda can pass the id out; a lambda can only capture
        // effectively final locals.
        String[] me = new String[1];
        ChatRoomListAHAActivity hub = openHub(server, "Dave", 0, id -> {
            me[0] = id;
            // Done in setup so the follow exists before the hub first loads its lists.
            server.followRoom(id, bobsRoom);
        });

        // the second tab: the rooms Dave follows; a long press offers to unfollow, confirmed
        ViewPager2 pager = hub.findViewById(live.alohanow.chatroom.R.id.view_pager);
        // false skips the smooth scroll, so the page switch needs no animation frames.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 1 is the fragment whose follow argument is true.
        RecyclerView followed = pageList(hub, 1);
        assertTrue(SignedInUser.await(() -> followed.getAdapter().getItemCount() == 1));
        // Rows become children only once the list is measured and laid out.
        layout(followed);
        followed.getChildAt(0).performLongClick();
        // Two confirmations: this alert, then a dialog whose action button must also be pressed
        // before the server drops the follower.
        confirmLatestAlert();
        shadowOf(Looper.getMainLooper()).idle();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        assertTrue("unfollowed", SignedInUser.await(() -> server.roomFollowers(bobsRoom).isEmpty()));

        // the hot list: a long press reports the room
        hotRow(hub, "Bob's den").performLongClick();
        confirmLatestAlert();
        // A matching report names the room under k and the reporting user under f, with gt equal
        // to 7.
        assertTrue("reported", SignedInUser.await(() -> server.reports().stream().anyMatch(r ->
                bobsRoom.equals(r.get("k")) && me[0].equals(r.get("f")) && "7".equals(r.get("gt")))));
    }

    @Test
    public void searchFindsARoomByNameAndEntersIt() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        String jazz = server.addRoom(bob, "Late Jazz Club");
        server.addRoom(server.addUser("4:tok-kim", "Kim", 0, 0), "Morning talk");
        ChatRoomListAHAActivity hub = openHub(server, "Finn", 0);

        hub.findViewById(live.alohanow.chatroom.R.id.iv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        common.customview.RoomSearchDialog search = null;
        // Found by type among the hub's fragments; if several match, the last one wins.
        for (androidx.fragment.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof common.customview.RoomSearchDialog) {
                search = (common.customview.RoomSearchDialog) f;
            }
        }
        View view = search.getView();
        ((TextView) view.findViewById(live.alohanow.R.id.et_input)).setText("jazz");
        view.findViewById(live.alohanow.R.id.bt_action).performClick();
        RecyclerView found = view.findViewById(android.R.id.list);
        // Of the two rooms only one name contains the search text, so the list must hold exactly
        // one row.
        assertTrue("found", SignedInUser.await(() -> found.getAdapter().getItemCount() == 1));
        layout(found);
        assertEquals("Late Jazz Club", ((TextView) found.getChildAt(0).findViewById(live.alohanow.chatroom.R.id.tv_name))
                .getText().toString());
        found.getChildAt(0).performClick();
        assertEquals(jazz, awaitStarted(hub, ROOM_SCREEN).getStringExtra("rid"));
    }

    /**
     * The hot list's row of the room with this name, after the list was pulled down (the list is
     * the process's, kept from earlier visits).
     */
    static View hotRow(ChatRoomListAHAActivity hub, String roomName) throws Exception {
        RecyclerView hot = pageList(hub, 0);
        // Forces a new fetch so rooms added by this test appear even if an earlier snapshot is
        // held.
        BaseChatRoomListActivity.RoomListRepository.getInstance(hub).refresh();
        View[] row = new View[1];
        assertTrue("the hot list has " + roomName, SignedInUser.await(() -> {
            // Laid out again on every poll, because rows arrive asynchronously after the refresh.
            layout(hot);
            for (int i = 0; i < hot.getChildCount(); i++) {
                TextView name = hot.getChildAt(i).findViewById(live.alohanow.chatroom.R.id.tv_name);
                if (roomName.contentEquals(name.getText())) {
                    // No break: if two visible rows share the name, the last one is returned.
                    row[0] = hot.getChildAt(i);
                }
            }
            return row[0] != null;
        }));
        return row[0];
    }

    static void layout(View v) {
        // A fixed 1000 × 2000 px box, independent of any window, so child index 0 is the first row
        // shown.
        v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1000, 2000);
    }

    /** Presses the positive button of the alert shown last. */
    static void confirmLatestAlert() {
        // Idles before so the alert from the last action exists, and after so the click's
        // follow-up work runs.
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Picks a page fragment by its follow argument: true means page 1, and false or absent means
    // page 0. Only fragments with a view count.
    static RecyclerView pageList(ChatRoomListAHAActivity hub, int page) throws Exception {
        RecyclerView[] found = new RecyclerView[1];
        // await's result is ignored; null is returned if no such page appears in time.
        SignedInUser.await(() -> {
            for (androidx.fragment.app.Fragment f : hub.getSupportFragmentManager().getFragments()) {
                if (f.getView() != null && f.getArguments() != null && f.getArguments().getBoolean("follow") == (page == 1)) {
                    found[0] = f.getView().findViewById(android.R.id.list);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent awaitStarted(android.app.Activity a, String className) throws Exception {
        Intent[] found = new Intent[1];
        SignedInUser.await(() -> {
            Intent i;
            // Unlike started, each poll drains the whole queue and keeps the last match, so a
            // later start of the same class wins and nothing is left queued.
            while ((i = shadowOf(a).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        // await's own result is ignored, so this check is what reports the miss.
        if (found[0] == null) {
            throw new AssertionError(className + " was not started");
        }
        return found[0];
    }
}
