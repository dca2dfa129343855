/*
 * Drives the room's dialogs inside a Robolectric-run app against one StubServer that every test in
 * the class shares. A test signs in through the hub helpers and enters its own room or the hub. It
 * then opens a dialog by clicking the control the screen wires to it, and checks the outcome on
 * the server, on the screen or in the room controller. A second user is a separate server session
 * that sends room commands, so joins, seat moves and gifts arrive as they would from another app.
 * The helpers shown and row poll until a fragment or a list row appears, idling the main looper
 * and laying out on each pass because the paused looper runs nothing unless told.
 */
package com.dorraro.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chatroom.app.ChatRoomDynamicActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import chatroom.join.ShadowSplitInstallManagerFactory;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The room dialogs, opened from the room screen the way it opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowSplitInstallManagerFactory.class, ShadowSplitInstallManagerFactory.ShadowSplitCompat.class},
        instrumentedPackages = {"com.google.android.play.core.splitinstall", "com.google.android.play.core.splitcompat"})
public class RoomDialogsTest {

    // Shared by all tests in the class: started before the first test and closed after the last.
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
        // Runs after each test, so the next one signs in afresh rather than inheriting this test's
        // account.
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /** The signed-in user's own room, entered from the hub. */
    private static ChatRoomDynamicActivity ownRoom(String name, int points) throws Exception {
        // Chains the hub helper into the own-room helper, both working against the shared server
        // with this name and points.
        ChatRoomDynamicActivity room = ChatRoomHubTest.enterMyRoom(server, ChatRoomHubTest.openHub(server, name, points));
        // the own enter notice, shown before any seat menu (else it may cover one)
        SignedInUser.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return room;
    }

    /** Another user joins the room with their own app. */
    private static ChatRoomScreenTest.OtherUser joins(String room, String userId, String name) throws Exception {
        // Registers a second session on the server for this user id and wraps it as another client
        // that can send room commands.
        ChatRoomScreenTest.OtherUser app = new ChatRoomScreenTest.OtherUser(server.addSession(userId));
        // Arguments go as alternating keys and values: k names the room, n the display name, and m
        // is built from the user id so each joining user sends its own value.
        app.send("cmd", "join", "k", room, "n", name, "g", 0, "m", "j" + userId);
        // Waits until the server's member list holds the user under the l_ prefix, so that seat or
        // gift commands the caller sends next find him in the room.
        assertTrue(SignedInUser.await(() -> server.roomUsers(room).contains("l_" + userId)));
        return app;
    }

    // Polls until the activity's fragment manager holds a fragment of this class whose view
    // exists, and returns it. The view check skips fragments that are added but not yet created,
    // so callers can use getView at once. The unchecked cast holds because isInstance has already
    // passed. When several fragments match, the last one in the manager's list wins.
    @SuppressWarnings("unchecked")
    private static <T extends DialogFragment> T shown(androidx.fragment.app.FragmentActivity room, Class<T> kind) throws Exception {
        // A one-slot array because the lambda can only capture effectively final locals; the
        // polled condition writes the match into it.
        Object[] found = new Object[1];
        assertTrue(kind.getSimpleName() + " shown", SignedInUser.await(() -> {
            // Runs pending main-looper work so a show that was just requested is committed before
            // the fragment list is read.
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                if (kind.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }));
        return (T) found[0];
    }

    /** The row of the shown list in this tree whose text view shows this text. */
    private static View row(View tree, int textId, String text) throws Exception {
        // Same one-slot pattern as in shown, filled by findRow on each pass.
        View[] found = new View[1];
        assertTrue("row " + text, SignedInUser.await(() -> {
            // Lays out from the root so a list that has just received data creates its child rows;
            // a RecyclerView that has not been laid out has no children to search.
            ChatRoomScreenTest.layout(tree.getRootView());
            found[0] = findRow(tree, textId, text);
            return found[0] != null;
        }));
        return found[0];
    }

    /** The innermost list's row (a pager's page holds a list of its own). */
    private static View findRow(View v, int textId, String text) {
        // Children are searched before the view itself. For a list whose row holds a pager whose
        // page holds another list, the inner list's row is therefore returned, not the outer row
        // that contains it.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findRow(((ViewGroup) v).getChildAt(i), textId, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Only attached children are checked, so a row outside the laid-out area is not found, and
        // isShown below rules out rows on a hidden page.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(textId);
                // contentEquals compares against whatever CharSequence the TextView holds, which
                // need not be a String.
                if (t != null && t.isShown() && text.contentEquals(t.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void ownerReportsAndBlocksAUserFromTheProfileSheet() throws Exception {
        // addUser returns the user id; prefixed with l_ it becomes the form the room and the
        // server's lists use.
        String bob = server.addUser("4:tok-bob", "Bob", 0, 50);
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        // The owner's room id is l_ plus her account id, the same form the server uses for
        // members.
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomScreenTest.OtherUser bobApp = joins(me, bob, "Bob");

        // Bob on seat 2; the owner taps his seat: "show profile"
        bobApp.send("cmd", "up", "k", me, "p", 2, "pts", 10, "m", "u1");
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        // The up command above asks for seat 2 under p; the seat manager reporting index 2 for Bob
        // shows the room has applied it, and only then does the grid show him to click.
        assertTrue(SignedInUser.await(() -> room.getRoomController().getSeatManager().indexOfUser("l_" + bob) == 2));
        ChatRoomScreenTest.layout(seats);
        // Grid child 2 is seat 2 once the grid is laid out; clicking its seat image opens the seat
        // menu whose show_profile item is chosen next.
        seats.getChildAt(2).findViewById(live.alohanow.chatroom.R.id.iv_seat).performClick();
        ChatRoomScreenTest.clickMenuItem(room.getString(live.alohanow.R.string.show_profile));
        common.customview.UserProfileDialog profile = shown(room, common.customview.UserProfileDialog.class);

        // report: a category, a reason, send
        profile.getView().findViewById(live.alohanow.chatroom.R.id.bt_report).performClick();
        // The report window is a plain Dialog rather than a fragment, so it is taken from
        // ShadowDialog after the looper has run its show.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog report = ShadowDialog.getLatestDialog();
        // tv_spam picks the category, and the reason goes into the text field before bt_action
        // sends the report.
        report.findViewById(live.alohanow.chatroom.R.id.tv_spam).performClick();
        ((TextView) report.findViewById(live.alohanow.chatroom.R.id.edit_input)).setText("sends links");
        report.findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        // Scans every report the server holds and accepts one whose target t is Bob's l_ id and
        // whose gt field equals 4; other reports on the shared server are skipped.
        assertTrue("reported", SignedInUser.await(() -> {
            for (Map<String, Object> r : server.reports()) {
                if (("l_" + bob).equals(r.get("t")) && "4".equals(r.get("gt"))) {
                    return true;
                }
            }
            return false;
        }));

        // block in the room: the server shuts Bob out
        profile.getView().findViewById(live.alohanow.chatroom.R.id.bt_block).performClick();
        // The block is checked twice: Bob first drops out of the room's member list, then the
        // room's block list holds him.
        assertTrue("blocked", SignedInUser.await(() -> !server.roomUsers(me).contains("l_" + bob)));
        assertTrue(server.roomBlocked(me).contains("l_" + bob));
        // Ends by leaving the room through the screen helper.
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void ownerRenamesTheRoomUnblocksAUserAndNeedsVipForAPassword() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // Bob is blocked directly on the server before the sheet opens, so the block list has
        // exactly one entry to undo later.
        server.blockInRoom(me, "l_" + bob);

        // the title opens the management sheet; its name opens the edit dialog
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        common.customview.ChatroomManageDialog manage = shown(room, common.customview.ChatroomManageDialog.class);
        // tv_name in the management sheet opens the edit dialog, whose et_title and bt_action
        // rename the room.
        manage.getView().findViewById(live.alohanow.chatroom.R.id.tv_name).performClick();
        common.customview.ChatRoomEditDialog edit = shown(room, common.customview.ChatRoomEditDialog.class);
        ((TextView) edit.getView().findViewById(live.alohanow.chatroom.R.id.et_title)).setText("Olga's place");
        edit.getView().findViewById(live.alohanow.chatroom.R.id.bt_action).performClick();
        // The rename is checked on both sides: the server's room name first, then the title view
        // once the client shows the update.
        assertTrue("renamed", SignedInUser.await(() -> "Olga's place".equals(server.roomName(me))));
        TextView title = room.findViewById(live.alohanow.chatroom.R.id.tv_title);
        assertTrue(SignedInUser.await(() -> "Olga's place".contentEquals(title.getText())));

        // a password is for VIPs only
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        // Each step reopens the sheet from the title and looks it up again with shown instead of
        // reusing the earlier reference.
        manage = shown(room, common.customview.ChatroomManageDialog.class);
        manage.getView().findViewById(live.alohanow.chatroom.R.id.bt_set_password).performClick();
        // The expected outcome is the vip_only toast and a password on the server that stays
        // empty, showing nothing was set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(room.getString(live.alohanow.R.string.vip_only), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("", server.roomPassword(me));

        // the block list: Bob, unblocked
        room.findViewById(live.alohanow.chatroom.R.id.tv_title).performClick();
        manage = shown(room, common.customview.ChatroomManageDialog.class);
        manage.getView().findViewById(live.alohanow.chatroom.R.id.bt_block_list).performClick();
        common.customview.BlockUserListDialog blocked = shown(room, common.customview.BlockUserListDialog.class);
        // Rows of the block list show the name in android.R.id.text1; tapping Bob's row raises an
        // AlertDialog whose positive button unblocks him.
        row(blocked.getView(), android.R.id.text1, "Bob").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // isEmpty holds because Bob was the only blocked user.
        assertTrue("unblocked", SignedInUser.await(() -> server.roomBlocked(me).isEmpty()));
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void ownerMakesAUserAdminAndRemovesAFollower() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // Bob follows the room on the server before joining, so the followers tab has a row for
        // him.
        server.followRoom(bob, me);
        ChatRoomScreenTest.OtherUser bobApp = joins(me, bob, "Bob");

        // the users tab: Bob's row offers to make him an admin
        room.findViewById(live.alohanow.chatroom.R.id.btn_num).performClick();
        // btn_num opens the member list, on its users tab; a tap on Bob's row raises a confirm
        // dialog whose positive button makes him an admin.
        common.customview.MemberListDialog members = shown(room, common.customview.MemberListDialog.class);
        row(members.getView(), android.R.id.text1, "Bob").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Admin status is checked on the server, then in the room controller's own state.
        assertTrue("admin", SignedInUser.await(() -> server.roomAdmins(me).contains("l_" + bob)));
        assertTrue(SignedInUser.await(() -> room.getRoomController().isAdmin("l_" + bob)));

        // the followers tab: removing Bob
        ((androidx.viewpager2.widget.ViewPager2) members.getView().findViewById(live.alohanow.R.id.rv_member_list))
                .setCurrentItem(1, false);
        // Page 1 of the pager is the followers tab; its rows sit in a list inside the page, which
        // findRow reaches by searching children first.
        View[] remove = new View[1];
        assertTrue("Bob among the followers", SignedInUser.await(() -> {
            ChatRoomScreenTest.layout(members.getView().getRootView());
            View r = findRow(members.getView(), android.R.id.text1, "Bob");
            // The remove button sits inside Bob's row; the wait also requires it to be shown, so a
            // row that exists before its button is visible does not end the wait.
            remove[0] = r == null ? null : r.findViewById(live.alohanow.R.id.bt_action);
            return remove[0] != null && remove[0].isShown();
        }));
        remove[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Bob was the only follower, so the server's follower list ends empty after the confirm.
        assertTrue("not following", SignedInUser.await(() -> server.roomFollowers(me).isEmpty()));
        // Closes Bob's socket with the normal-closure code 1000 before the owner leaves.
        bobApp.socket.close(1000, "done");
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void ownProfileSheetShowsTheGiftsReceived() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 50);
        // rose_5 costs 5, so one rose adds 5 to the room's exp, which the wait below checks.
        server.setGiftPrice("rose_5", 5);
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomScreenTest.OtherUser bobApp = joins(me, bob, "Bob");
        // The gift command names the room under k, the gift under d and a count of 1 under n.
        bobApp.send("cmd", "gift", "k", me, "t", "0", "d", "rose_5", "n", 1, "m", "g1");
        assertTrue(SignedInUser.await(() -> server.roomExp(me) == 5));

        // her own message's avatar opens her own profile sheet, and from it the gift history
        android.widget.EditText input = room.findViewById(live.alohanow.chatroom.R.id.et_input);
        // Sends a message through the keyboard's send action so that the owner's own message row,
        // with her avatar, appears in the list.
        input.setText("hello");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
        RecyclerView messages = room.findViewById(live.alohanow.chatroom.R.id.rv_message_list);
        View[] avatar = new View[1];
        assertTrue("own message shown", SignedInUser.await(() -> {
            ChatRoomScreenTest.layout(messages);
            // Scans the laid-out message rows for text containing hello and keeps that row's
            // avatar; a later match overwrites an earlier one.
            for (int i = 0; i < messages.getChildCount(); i++) {
                TextView text = messages.getChildAt(i).findViewById(live.alohanow.chatroom.R.id.tv_message);
                if (text != null && text.getText().toString().contains("hello")) {
                    avatar[0] = messages.getChildAt(i).findViewById(live.alohanow.chatroom.R.id.iv_avatar);
                }
            }
            return avatar[0] != null;
        }));
        avatar[0].performClick();
        common.customview.UserProfileDialog profile = shown(room, common.customview.UserProfileDialog.class);
        // The gift history pager's page 1 holds a row whose title is Bob and whose text1 is 5,
        // that is, one rose at 5.
        profile.getView().findViewById(live.alohanow.chatroom.R.id.bt_gift_history).performClick();
        common.customview.GiftHistoryDialog history = shown(room, common.customview.GiftHistoryDialog.class);
        ((androidx.viewpager2.widget.ViewPager2) history.getView().findViewById(live.alohanow.chatroom.R.id.view_pager))
                .setCurrentItem(1, false);
        View gift = row(history.getView(), android.R.id.title, "Bob");
        assertEquals("5", ((TextView) gift.findViewById(android.R.id.text1)).getText().toString());
        bobApp.socket.close(1000, "done");
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void dailyCheckInFromTheHubAddsExpOnceAndTheAdNeverRewards() throws Exception {
        String[] me = new String[1];
        // The hub opens with a callback that receives the new user's id and creates her room on
        // the server, keeping its id for the exp checks.
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Dora", 0,
                id -> me[0] = server.addRoom(id, "Dora's room"));
        // The daily dialog is picked up as soon as the hub opens, with no click made.
        common.customview.ChatRoomDailyDialog daily = shown(hub, common.customview.ChatRoomDailyDialog.class);
        RecyclerView days = daily.getView().findViewById(live.alohanow.chatroom.R.id.rcy_task);
        // Waits for seven laid-out rows before tapping the first.
        assertTrue(SignedInUser.await(() -> {
            ChatRoomScreenTest.layout(days);
            return days.getChildCount() == 7;
        }));
        days.getChildAt(0).performClick();
        // The claim brings the room's exp to 10.
        assertTrue("claimed", SignedInUser.await(() -> server.roomExp(me[0]) == 10));
        // today is taken: a second tap is refused here
        days.getChildAt(0).performClick();
        // The second tap on the same row is refused with the ch_error_already_signed toast.
        assertEquals(hub.getString(live.alohanow.chatroom.R.string.ch_error_already_signed),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // more EXP for a rewarded ad: the ad stand-in never rewards
        daily.getView().findViewById(live.alohanow.chatroom.R.id.bt_video_rewards).performClick();
        // Advances the paused clock by 5 s so that any reward the ad posted later would have run;
        // exp still at 10 shows that the ad added nothing.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals(10, server.roomExp(me[0]));
    }

    /** The owner in her own room takes seat 1 with the mic, which music needs. */
    private static ChatRoomDynamicActivity seatedWithMic(String name) throws Exception {
        // the presets' preview and the local songs play on the device for 200 ms
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
        ChatRoomDynamicActivity room = ownRoom(name, 0);
        // the rooms' engine outlives the test: a start an earlier test made frees its slot 800 ms
        // later on that test's clock, which went back with this one, so the slot is freed here
        room.getRoomController().getVoiceEngineInstance().getAudioMixer().onMixingFinished();
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // RECORD_AUDIO is granted before the seat is taken, since the broadcast seat uses the mic.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        ChatRoomScreenTest.layout(seats);
        // Seat 1 is child 1 of the laid-out grid; the to_broadcast menu item puts the owner on it.
        seats.getChildAt(1).findViewById(live.alohanow.chatroom.R.id.iv_seat).performClick();
        ChatRoomScreenTest.clickMenuItem(room.getString(live.alohanow.R.string.to_broadcast));
        // A confirm dialog may appear here or not; if one is showing, it is accepted, and
        // otherwise the flow goes on.
        if (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Seated means both that the seat manager places the owner at index 1 and that the
        // engine's joined flag is set.
        assertTrue("seated", SignedInUser.await(() -> room.getRoomController().getSeatManager().indexOfUser(me) == 1
                && room.getRoomController().getVoiceEngineInstance().joined));
        return room;
    }

    /** Whether the voice engine reports this mixing state (710 playing, 711 paused, 713 stopped). */
    private static boolean mixing(ChatRoomDynamicActivity room, int state) {
        shadowOf(Looper.getMainLooper()).idle();
        // The live data holds an int array whose first entry is the state code; it is null before
        // any state has been posted.
        int[] codes = room.getRoomController().getVoiceEngineInstance().getAudioMixer().mixingState.getValue();
        return codes != null && codes[0] == state;
    }

    /** Mixing has started: the engine takes the next start 800 ms later (the clock here moves only when told). */
    private static void mixingStarted(ChatRoomDynamicActivity room) throws Exception {
        assertTrue("mixing", SignedInUser.await(() -> mixing(room, 710)));
        // Idles one second, more than the engine's 800 ms gap, so that a start which follows is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void aChosenMusicPresetIsDownloadedAndMixedIntoTheRoom() throws Exception {
        // Puts a six-byte file where the rainy day preset is fetched from; the test checks only
        // that mixing starts and names the track.
        server.putFile("/0music/dynamic/rainy_day.mp3", new byte[] {'I', 'D', '3', 0, 0, 0});
        ChatRoomDynamicActivity room = seatedWithMic("Mia");

        // the presets list the server's tracks by name; one chosen, OK: it plays in the room
        room.findViewById(live.alohanow.chatroom.R.id.cb_mixing).performClick();
        common.customview.MusicPresetDialog presets = shown(room, common.customview.MusicPresetDialog.class);
        // The row text rainy day corresponds to rainy_day.mp3 on the server; choosing it and
        // pressing ok_btn starts the mix.
        row(presets.getView(), android.R.id.text1, "rainy day").performClick();
        presets.getView().findViewById(live.alohanow.chatroom.R.id.ok_btn).performClick();
        mixingStarted(room);
        // mixingStateLiveData's first entry holds the track name, separate from the int codes that
        // mixing reads.
        assertEquals("rainy day", room.getRoomController().getVoiceEngineInstance().getAudioMixer().mixingStateLiveData.getValue()[0]);
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void theMixingPanelPausesResumesSetsTheVolumeAndStops() throws Exception {
        ChatRoomDynamicActivity room = seatedWithMic("Mia");
        AgoraRtcManager engine = room.getRoomController().getVoiceEngineInstance();
        // Mixing is started straight on the engine, bypassing the presets, so the music button
        // finds mixing on and opens the panel instead.
        engine.startAudioMixing2("rainy day", "file:///music/rainy_day.mp3");
        mixingStarted(room);

        // while mixing, the music button opens the mixing panel
        room.findViewById(live.alohanow.chatroom.R.id.cb_mixing).performClick();
        common.customview.EditAudioMixingDialog panel = shown(room, common.customview.EditAudioMixingDialog.class);
        TextView name = panel.getView().findViewById(live.alohanow.chatroom.R.id.tv_name);
        assertTrue(SignedInUser.await(() -> "rainy day".contentEquals(name.getText())));
        View action = panel.getView().findViewById(live.alohanow.chatroom.R.id.iv_action);
        // iv_action toggles: the first click pauses (711), the second resumes (710).
        action.performClick();
        assertTrue("paused", SignedInUser.await(() -> mixing(room, 711)));
        action.performClick();
        assertTrue("playing again", SignedInUser.await(() -> mixing(room, 710)));

        // the volume slider sets the mixing volume as it moves
        panel.getView().findViewById(live.alohanow.chatroom.R.id.volume).performClick();
        common.customview.EditAudioMixingDialog.EditMixingVolumeDialog volume =
                shown(room, common.customview.EditAudioMixingDialog.EditMixingVolumeDialog.class);
        android.widget.SeekBar slider = volume.getView().findViewById(live.alohanow.chatroom.R.id.progress_seek);
        // The slider opens at 100; a move to 40 sent through its listener with fromUser true sets
        // the mixer's publish volume to 40.
        assertEquals(100, slider.getProgress());
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 40, true);
        assertEquals(40, engine.getAudioMixer().getPublishVolume());
        volume.dismiss();

        // stop: the music ends and the panel closes
        panel.getView().findViewById(live.alohanow.chatroom.R.id.close).performClick();
        // close both stops the mix (713) and removes the panel; isAdded is polled because the
        // removal is committed later.
        assertTrue("stopped", SignedInUser.await(() -> mixing(room, 713)));
        assertTrue(SignedInUser.await(() -> !panel.isAdded()));
        ChatRoomScreenTest.leave(room);
    }

    /** The device's music as MediaStore lists it (ids, names, artists, paths, lengths). */
    public static final class DeviceMusic extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // Write calls change nothing: insert gives no uri, and delete and update report 0
            // rows.
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection,
                                             String[] selectionArgs, String sortOrder) {
            // Every query gets the same four rows whatever its uri, projection or selection, with
            // MediaStore audio columns plus OpenableColumns.DISPLAY_NAME.
            android.database.MatrixCursor songs = new android.database.MatrixCursor(new String[] {
                    android.provider.MediaStore.Audio.Media._ID, android.provider.OpenableColumns.DISPLAY_NAME,
                    android.provider.MediaStore.Audio.Media.ARTIST, android.provider.MediaStore.Audio.Media.DATA,
                    android.provider.MediaStore.Audio.Media.DURATION});
            // Durations are in ms: 125000 is 2:05, 500 is half a second, 90000 is 1:30.
            songs.addRow(new Object[] {7, "Morning.mp3", "Ann", "/sdcard/Music/Morning.mp3", 125000});
            songs.addRow(new Object[] {8, "beep.mp3", "Ann", "/sdcard/Music/beep.mp3", 500});
            songs.addRow(new Object[] {9, "Talk.m4a", "Ann", "/sdcard/Music/Talk.m4a", 90000});
            // A null artist checks that a song with none still lists.
            songs.addRow(new Object[] {10, "Evening.mp3", null, "/sdcard/Music/Evening.mp3", 125000});
            return songs;
        }
    }

    @Test
    public void aLocalSongChosenFromThePresetsIsMixedIntoTheRoom() throws Exception {
        // Registers DeviceMusic under the MediaStore authority so that queries on media URIs reach
        // it.
        Robolectric.setupContentProvider(DeviceMusic.class, android.provider.MediaStore.AUTHORITY);
        // READ_MEDIA_AUDIO is granted so that the local list can query the device's music.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        ChatRoomDynamicActivity room = seatedWithMic("Mia");

        room.findViewById(live.alohanow.chatroom.R.id.cb_mixing).performClick();
        common.customview.MusicPresetDialog presets = shown(room, common.customview.MusicPresetDialog.class);
        presets.getView().findViewById(live.alohanow.chatroom.R.id.local_btn).performClick();
        common.customview.MusicLocalListDialog local = shown(room, common.customview.MusicLocalListDialog.class);
        // MP3s longer than a second, by name, a song with no artist too
        row(local.getView(), live.alohanow.chatroom.R.id.path_tv, "Evening");
        View song = row(local.getView(), live.alohanow.chatroom.R.id.path_tv, "Morning");
        // 125000 ms is 125 s, which is 2 minutes and 5 seconds, shown as 02:05.
        assertEquals("02:05", ((TextView) song.findViewById(live.alohanow.chatroom.R.id.duration_tv)).getText().toString());
        RecyclerView songs = local.getView().findViewById(live.alohanow.chatroom.R.id.music_rv);
        // Of the four rows, beep.mp3 at 500 ms and Talk.m4a drop out, which leaves Morning and
        // Evening.
        assertEquals(2, songs.getAdapter().getItemCount());

        song.performClick();
        local.getView().findViewById(live.alohanow.chatroom.R.id.ok_btn).performClick();
        mixingStarted(room);
        // The mix is named Morning, the display name without its .mp3 ending.
        assertEquals("Morning", room.getRoomController().getVoiceEngineInstance().getAudioMixer().mixingStateLiveData.getValue()[0]);
        // both dialogs close
        assertTrue(SignedInUser.await(() -> !local.isAdded() && !presets.isAdded()));
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void ownerSeesAUserComeInThenMutesAndMovesHimFromTheMemberList() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 50);
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomScreenTest.OtherUser bobApp = joins(me, bob, "Bob");
        // a note over the seats tells who came in
        String entered = room.getString(live.alohanow.chatroom.R.string.ch_new_user_enter_room, "Bob");
        assertTrue("Bob's entry shown", SignedInUser.await(() -> {
            // Only the latest popup is checked, and it must be showing and hold the text, because
            // the owner's own enter notice was an earlier popup.
            android.widget.PopupWindow note = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return note != null && note.isShowing() && ChatRoomScreenTest.showsText(note.getContentView(), entered);
        }));
        bobApp.send("cmd", "up", "k", me, "p", 2, "pts", 10, "m", "u1");
        assertTrue(SignedInUser.await(() -> room.getRoomController().getSeatManager().indexOfUser("l_" + bob) == 2));

        // in the member list, Bob's row: mute, then off the seat
        room.findViewById(live.alohanow.chatroom.R.id.btn_num).performClick();
        common.customview.MemberListDialog members = shown(room, common.customview.MemberListDialog.class);
        // btn_mute in Bob's row mutes him, and the server's mute list confirms it.
        row(members.getView(), android.R.id.text1, "Bob").findViewById(live.alohanow.chatroom.R.id.btn_mute).performClick();
        assertTrue("muted", SignedInUser.await(() -> server.roomMuted(me).contains("l_" + bob)));
        // The row is looked up again rather than reused, because the list may rebind after the
        // mute.
        row(members.getView(), android.R.id.text1, "Bob").findViewById(live.alohanow.chatroom.R.id.btn_role).performClick();
        // The test expects seat 2's entry in the server's seat list to be an empty string once Bob
        // is moved off.
        assertTrue("Bob is off the seat", SignedInUser.await(() -> "".equals(server.roomSeats(me).get(2))));
        bobApp.socket.close(1000, "done");
        ChatRoomScreenTest.leave(room);
    }

    @Test
    public void aUserBannedFromTheRoomsLeavesTheRoomAfterTheNotice() throws Exception {
        ChatRoomListAHAActivity hub = ChatRoomHubTest.openHub(server, "Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        // The room is entered by hand: the hub's room entry is clicked and the started intent
        // captured, so the activity can be built after the controller's field is replaced.
        ChatRoomHubTest.myRoom(hub).performClick();
        Intent enter = ChatRoomHubTest.awaitStarted(hub, ChatRoomHubTest.ROOM_SCREEN);
        // a device stops the hub (and earlier tests' screens) under the room; here they stay started
        // and would take the ban first, so the room's observer gets a ban channel of its own
        ReflectionHelpers.setField(com.dorraro.voice.ChatRoomController.getInstance(hub, false),
                "pointsLive", new androidx.lifecycle.MutableLiveData<long[]>());
        // Builds the room screen from the captured intent and takes it through its lifecycle to
        // resumed.
        ChatRoomDynamicActivity room = Robolectric.buildActivity(ChatRoomDynamicActivity.class, enter).setup().get();
        assertTrue("joined", SignedInUser.await(() -> server.roomUsers(me).contains(me)));

        // Bans the signed-in user on the server; the room must then show the banDialog fragment
        // and leave.
        server.banFromRooms(me, me);
        assertTrue("notice shown", SignedInUser.await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return room.getSupportFragmentManager().findFragmentByTag("banDialog") != null;
        }));
        // The server drops the user while the notice is still up, before it is confirmed.
        assertTrue("left the room", SignedInUser.await(() -> !server.roomUsers(me).contains(me)));
        DialogFragment notice = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag("banDialog");
        assertEquals(room.getString(live.alohanow.R.string.account_banned), ((android.widget.TextView)
                notice.getDialog().findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) notice.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the notice finishes the room screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
    }

    @Test
    public void theProfileSheetTakesTheOwnerToTheUsersOwnRoom() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 50);
        // Bob owns a room named Bob's lounge, so his profile sheet has a room to show.
        server.addRoom(bob, "Bob's lounge");
        ChatRoomDynamicActivity room = ownRoom("Olga", 0);
        String me = "l_" + com.velbetro.sayhi.AccountSession.userId;
        ChatRoomScreenTest.OtherUser bobApp = joins(me, bob, "Bob");
        bobApp.send("cmd", "up", "k", me, "p", 2, "pts", 10, "m", "u1");
        assertTrue(SignedInUser.await(() -> room.getRoomController().getSeatManager().indexOfUser("l_" + bob) == 2));
        RecyclerView seats = room.findViewById(live.alohanow.chatroom.R.id.rv_seat_grid);
        ChatRoomScreenTest.layout(seats);
        seats.getChildAt(2).findViewById(live.alohanow.chatroom.R.id.iv_seat).performClick();
        ChatRoomScreenTest.clickMenuItem(room.getString(live.alohanow.R.string.show_profile));
        common.customview.UserProfileDialog profile = shown(room, common.customview.UserProfileDialog.class);

        // his room, once the sheet has loaded it: entering it leaves this one
        TextView roomName = profile.getView().findViewById(live.alohanow.chatroom.R.id.tv_room_name);
        // Waits for the sheet to show his room name before clicking, since that name appears only
        // after the sheet has loaded it.
        assertTrue(SignedInUser.await(() -> "Bob's lounge".contentEquals(roomName.getText())));
        // room_info asks to confirm; the positive button finishes this room and starts Bob's.
        profile.getView().findViewById(live.alohanow.chatroom.R.id.room_info).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(room.isFinishing());
        // The next room screen's intent carries Bob's l_ id as rid, and rname holds his room's
        // name with an O before it.
        Intent next = ChatRoomHubTest.awaitStarted(room, ChatRoomHubTest.ROOM_SCREEN);
        assertEquals("l_" + bob, next.getStringExtra("rid"));
        assertEquals("OBob's lounge", next.getStringExtra("rname"));
        bobApp.socket.close(1000, "done");
    }
}
