/*
 * Drives the chat screen and the profile screen under Robolectric against a StubServer started
 * once for the class, and checks that each menu or dialog action reaches the server or local
 * storage. Each test first calls openChat. It signs a user in, registers a friend on the server,
 * stores the friend, a chat summary and any received texts locally, then builds ChatActivity from
 * the intent the navigator started. openChat fills the fields me, friendId and chatController,
 * which the tests and signOut then read. messageMenu and choose are static and work only from
 * their arguments.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import android.widget.ListView;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.MessageDetailsDialog;
import app.dialog2.MessageDialog;
import provider.ChatContract;

import app.billing.ActivityNavigator;
import app.dialog2.AliasDialog;
import app.dialog2.FriendOptionsDialog;
import com.velbetro.sayhi.profile.ProfileOthersNewActivity;
import app.effect.UserProfile;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/**
 * Actions on a chat partner: block (and leave) and report abuse from the chat's menu, an alias
 * and unblocking from the profile's options; on a message: details, copy, delete, save (a photo)
 * and favourite (a stamp).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    /**
     * Shared by every test in the class. Each test signs in under a different name, so the users
     * and friends it creates on the server stay apart.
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

    /**
     * JUnit makes a new instance for each test, so this starts null and only ever holds the
     * current test's chat.
     */
    private org.robolectric.android.controller.ActivityController<ChatActivity> chatController;

    @After
    public void signOut() {
        // the chat screen goes away as when the user leaves it: its receivers and loaders stop
        if (chatController != null) {
            chatController.pause().stop().destroy();
        }
        // Runs after the chat is torn down, so the next test signs in with no session left over.
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private String me;
    private String friendId;

    /** Signs in and opens a chat with a friend who sent these messages. */
    private ChatActivity openChat(String name, String... received) throws Exception {
        // Returns the id the server gave the new account. The last argument is the starting points
        // balance, zero here.
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, 0);
        MainActivity main = SignedInUser.mainPage(name);
        // The friend is created on the server first so its id is real. The same id is then used
        // for the local profile, the chat summary and the notes.
        friendId = server.addUser("4:tok-f-" + name, "Friend" + name, 0, 0);
        UserProfile friend = new UserProfile(friendId, "Friend" + name, 0);
        friend.setLastSeen(System.currentTimeMillis());
        ChatHelper.saveUser(main.getContentResolver(), friend);
        // ChatPointsTest opens a chat with no summary and gets a 300-point dialog, so saving one
        // here keeps that dialog out of these tests.
        ChatHelper.saveChatSummary(main, friend, 0, System.currentTimeMillis());
        for (int i = 0; i < received.length; i++) {
            // Each text gets the time stamp 7000 plus its index. For ("buy my stuff", "now") that
            // is 7000 and 7001, so the chat lists the texts in argument order.
            ChatHelper.insertNoteIfAbsent(main.getContentResolver(), friendId, received[i], (short) 0, 7000L + i);
        }

        ActivityNavigator.openChat(main, friend);
        // openChat only starts an activity. The test takes the started intent from the shadow and
        // builds ChatActivity itself; setup runs create, start and resume.
        Intent open = shadowOf(main).getNextStartedActivity();
        chatController = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = chatController.get();
        // Runs the work posted to the main thread, so loaders and views are ready before the test
        // looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    @Test
    public void blockFromTheChatMenuBlocksOnTheServerAndLeaves() throws Exception {
        ChatActivity chat = openChat("Kim");
        // clickMenuItem returns whether the item was handled, so this also fails if the block item
        // is missing.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_block));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(chat.getString(R.string.block_and_exit), ((TextView) d.findViewById(R.id.title)).getText().toString());

        // The dialog closes at once. The server call and leaving the chat finish later, which is
        // why the checks below use await.
        d.findViewById(R.id.bt_action).performClick();
        assertFalse(d.isShowing());
        assertTrue("left the chat", SignedInUser.await(chat::isFinishing));
        assertEquals(chat.getString(R.string.action_succeed), ShadowToast.getTextOfLatestToast());
        // The server keeps the ids this user blocked; exactly one is expected, the friend.
        assertEquals(List.of(friendId), server.blocked(me));
    }

    @Test
    public void reportSendsTheRecentMessages() throws Exception {
        ChatActivity chat = openChat("Lou", "buy my stuff", "now");
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_chat_report));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ChatHelper.ReportAbuseDialog);

        // no reason given: nothing is sent
        d.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tap with an empty reason also leaves the dialog open, so a reason can still be
        // entered.
        assertTrue(d.isShowing());

        ((EditText) d.findViewById(R.id.et)).setText("spam");
        d.findViewById(android.R.id.button1).performClick();
        // The report goes out in the background; await polls until the stub server has recorded
        // one.
        assertTrue("report arrived", SignedInUser.await(() -> !server.reports().isEmpty()));
        Map<String, Object> report = server.reports().get(0);
        // Report fields as the server stores them: f is the reporter, t the reported friend, and
        // wd a text that must contain both received messages.
        assertEquals(me, report.get("f"));
        assertEquals(friendId, report.get("t"));
        String transcript = (String) report.get("wd");
        assertTrue(transcript, transcript.contains("buy my stuff") && transcript.contains("now"));
        assertFalse(d.isShowing());
    }

    @Test
    public void aliasFromTheProfileOptionsIsSavedThroughTheServer() throws Exception {
        ChatActivity chat = openChat("Max");
        // Reads the friend back from the app's storage, so the alias check below uses the app's
        // own copy.
        UserProfile friend = ChatManager.findUser(chat, friendId);
        ActivityNavigator.openProfile(chat, friend);
        Intent open = shadowOf(chat).getNextStartedActivity();
        ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_more));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof FriendOptionsDialog);
        ListView items = options.findViewById(android.R.id.list);
        // The option is found by its label, not its position, because the list changes with the
        // friend's state. -1 means it was not offered.
        int alias = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (profile.getString(R.string.set_alias).equals(String.valueOf(items.getAdapter().getItem(i)))) {
                alias = i;
            }
        }
        assertTrue("set alias offered to a friend", alias >= 0);
        // A null view is enough: the list passes only the position and id on to its item click
        // listener.
        items.performItemClick(null, alias, alias);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AliasDialog);

        ((EditText) d.findViewById(R.id.et)).setText("  Bestie ");
        d.findViewById(android.R.id.button1).performClick();
        assertTrue("saved", SignedInUser.await(() -> !d.isShowing()));
        assertEquals("Bestie", server.alias(me, friendId));
        assertEquals("Bestie", friend.getSavedName(profile));
        assertEquals(profile.getString(R.string.action_succeed), ShadowToast.getTextOfLatestToast());
    }

    /** Long-presses the chat's row i: the message menu. */
    static MessageDialog messageMenu(ChatActivity chat, int i) {
        RecyclerView list = chat.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // A long press on the row's view opens the message menu, which is expected to be the
        // latest dialog.
        list.findViewHolderForAdapterPosition(i).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MessageDialog);
        assertTrue(d.isShowing());
        return (MessageDialog) d;
    }

    /**
     * Taps the entry at this position and runs the main looper, so the entry's action and any
     * dialog it opens happen before the caller checks.
     */
    static void choose(Dialog menu, int position) {
        ListView items = menu.findViewById(android.R.id.list);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageMenuShowsDetailsCopiesAndDeletes() throws Exception {
        ChatActivity chat = openChat("Ned", "first", "second");
        MessageDialog menu = messageMenu(chat, 1);
        // The text message menu has one entry per item of this array. The steps below use 0 as
        // details, 1 as Copy and 2 as delete.
        String[] labels = chat.getResources().getStringArray(R.array.message_text_long_click);
        ListView items = menu.findViewById(android.R.id.list);
        assertEquals(labels.length, items.getAdapter().getCount());
        assertEquals("Copy", items.getAdapter().getItem(1));

        choose(menu, 0);
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof MessageDetailsDialog);
        assertTrue(details.isShowing());
        // Choosing details replaces the menu with the details dialog.
        assertFalse(menu.isShowing());
        details.dismiss();

        // Each choice closes the menu, so every action starts from a new long press. Row 1 is
        // "second", the later time stamp.
        choose(messageMenu(chat, 1), 1);
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("second", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Deletes row 0, "first", leaving only "second" on screen.
        choose(messageMenu(chat, 0), 2);
        assertTrue("deleted", SignedInUser.await(() -> ChatScreenTest.shownTexts(chat).equals(List.of("second"))));
        // Asks the provider for the chat's rows; the title path segment is the friend id's
        // hashCode. One row left shows the delete reached storage, not just the list.
        try (Cursor c = chat.getContentResolver().query(ChatContract.CONTENT_URI.buildUpon().appendPath("title")
                .appendPath("" + friendId.hashCode()).build(), ChatActivity.HISTORY_PROJECTION, null, null, null)) {
            assertEquals(1, c.getCount());
        }
    }

    @Test
    public void unblockFromTheProfileOptionsUnblocksOnTheServer() throws Exception {
        ChatActivity chat = openChat("Oz");
        // Blocked directly on the stub server, so the profile can only learn it from what the
        // server returns.
        server.block(me, friendId);
        UserProfile friend = ChatManager.findUser(chat, friendId);
        ActivityNavigator.openProfile(chat, friend);
        ProfileOthersNewActivity profile = Robolectric.buildActivity(ProfileOthersNewActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get();
        // the profile from the server says blocked: its chat button turns to unblock
        TextView chatButton = profile.findViewById(R.id.bt_start_chat);
        // The profile loads in the background; its chat button showing the unblock label means the
        // server's answer has arrived.
        assertTrue("profile loaded", SignedInUser.await(() ->
                profile.getString(R.string.ctx_unblock).contentEquals(chatButton.getText())));
        assertTrue(shadowOf(profile).clickMenuItem(R.id.action_more));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog options = ShadowDialog.getLatestDialog();
        assertTrue(options instanceof FriendOptionsDialog);
        ListView items = options.findViewById(android.R.id.list);
        // Searched by label for the same reason as the alias option: unblock is only offered while
        // the user is blocked.
        int unblock = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (profile.getString(R.string.ctx_unblock).equals(String.valueOf(items.getAdapter().getItem(i)))) {
                unblock = i;
            }
        }
        assertTrue("unblock offered for a blocked user", unblock >= 0);
        items.performItemClick(null, unblock, unblock);
        // The server's block list for this user must end up empty.
        assertTrue("unblocked", SignedInUser.await(() -> server.blocked(me).isEmpty()));
        assertTrue(SignedInUser.await(() -> profile.getString(R.string.action_succeed).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void photoIsSavedToTheGalleryAndStampBecomesAFavourite() throws Exception {
        // Called before openChat, so the chat is built after this setup.
        new ChatStickerTest().freshViewModelFactory();
        // an installed stamp pack (another program) whose stamp came in, and a received photo
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.renlevik.plugin.fox";
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        // Registers the stamp pack with the shadow package manager, so the app finds it installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pack);
        // The time stamps put the photo at row 0 and the stamp at row 1.
        ChatActivity chat = openChat("Pia", "p://pic1", "W://STAMP_fox_wave");
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        // The photo's bytes are written under localDir with the name pic1, as in the message text,
        // so the save has a file to copy.
        Files.write(new File(ServerUrls.localDir, "pic1").toPath(), ChatStickerTest.png());

        MessageDialog menu = messageMenu(chat, 0);
        ListView items = menu.findViewById(android.R.id.list);
        // For a photo, entry 1 of the menu is Save where a text message has Copy.
        assertEquals(chat.getString(R.string.save), items.getAdapter().getItem(1));
        choose(menu, 1);
        assertTrue("saved", SignedInUser.await(() ->
                chat.getString(R.string.pic_saved).equals(ShadowToast.getTextOfLatestToast())));
        // Picks the first recorded insert into the external images table; get() fails the test if
        // there was none.
        ContentValues saved = shadowOf(chat.getContentResolver()).getInsertStatements().stream()
                .filter(st -> st.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .findFirst().get().getContentValues();
        assertEquals("image/jpeg", saved.getAsString(MediaStore.MediaColumns.MIME_TYPE));

        // the smiley panel was opened once (its stored lists loaded: it shows its emoji page),
        // then the stamp's menu
        chat.findViewById(android.R.id.custom).performClick();
        assertTrue("panel shown", SignedInUser.await(() -> ChatStickerTest.currentGrid(chat) != null));
        menu = messageMenu(chat, 1);
        items = menu.findViewById(android.R.id.list);
        // For a stamp, entry 1 of the menu is Favourite.
        assertEquals(chat.getString(R.string.favourite), items.getAdapter().getItem(1));
        choose(menu, 1);
        // first in the recent stamps
        assertTrue("favourite", SignedInUser.await(() -> chat.getSharedPreferences("smIEs",
                Context.MODE_PRIVATE).getString("recnt", "").split(",")[0].equals("fox_wave")));
    }
}
