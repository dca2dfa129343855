/*
 * Covers three screens that show messages stored through the chat provider: the paged history, the
 * official message center and the bubble chat. Each test signs in, stores a user and notes through
 * ChatHelper, then builds the activity from the intent the app starts or sends. It then uses
 * SignedInUser.await until the background loads fill the RecyclerView. The store and unread
 * helpers are shared. store saves a user and a given number of notes. unread counts a chat's rows
 * whose myself value is below 2, with the chat found by the hashCode of its id.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.ActivityNavigator;
import app.effect.UserProfile;
import provider.ChatContract;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/**
 * Chats that show stored messages: the history (HistoryActivity pages a chat 100 rows at a time),
 * the official message center (ChatOfficialActivity) and the bubble chat (BubbleChatActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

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
     * None of these tests keeps an activity controller, so only the session is cleared.
     */
    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private static MainActivity signIn(String name) throws Exception {
        SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, 0);
        MainActivity a = SignedInUser.mainPage(name);
        return a;
    }

    @Test
    public void historyPagesMessagesByHundreds() throws Exception {
        MainActivity main = signIn("Hana");
        String friendId = server.addUser("4:tok-Kai", "Kai", 0, 0);
        ContentResolver cr = main.getContentResolver();
        UserProfile friend = new UserProfile(friendId, "Kai", 0);
        friend.setLastSeen(System.currentTimeMillis());
        ChatHelper.saveUser(cr, friend);
        // Stores 250 notes with time stamps 1000 to 1249. Even indexes get myself value 2 and odd
        // ones 0.
        for (int i = 0; i < 250; i++) {
            ChatHelper.insertNoteIfAbsent(cr, friendId, "msg " + i, (short) (i % 2 == 0 ? 2 : 0), 1000L + i);
        }

        ChatHelper.openHistory(main, friend, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), open.getComponent().getClassName());
        HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        TextView label = h.findViewById(android.R.id.secondaryProgress);
        RecyclerView list = h.findViewById(android.R.id.list);

        // 250 rows at 100 per page make 3 pages of 100, 100 and 50. The history opens on 1/3 with
        // 100 rows.
        assertTrue("first page counted", SignedInUser.await(() -> "1/3".contentEquals(label.getText())
                && list.getAdapter() != null && list.getAdapter().getItemCount() == 100));
        // the subtitle masks the name as the chat screens do
        assertEquals("K**", h.getSupportActionBar().getSubtitle().toString());

        // The message view is the next-page control.
        h.findViewById(android.R.id.message).performClick();
        // the label follows the page asked for at once (with the shown rows delivered again); the
        // rows come after
        assertTrue("next page", SignedInUser.await(() -> "2/3".contentEquals(label.getText())
                && "msg 100".equals(firstNote(h))));
        // The selectAll view jumps to the last page, which holds 250 - 200 = 50 rows.
        h.findViewById(android.R.id.selectAll).performClick();
        assertTrue("last page holds the 50 left", SignedInUser.await(() -> "3/3".contentEquals(label.getText())
                && h.getChatAdapter().getItemCount() == 50));
        // next on the last page stays there
        h.findViewById(android.R.id.message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", label.getText().toString());
        // The custom view goes back one page, and the candidatesArea view below goes to the first
        // page.
        h.findViewById(android.R.id.custom).performClick();
        assertTrue("previous page", SignedInUser.await(() -> "2/3".contentEquals(label.getText())
                && h.getChatAdapter().getItemCount() == 100));
        h.findViewById(android.R.id.candidatesArea).performClick();
        assertTrue("first page", SignedInUser.await(() -> "1/3".contentEquals(label.getText())));
    }

    /** The text of the first row the history shows. */
    private static String firstNote(HistoryActivity h) {
        // Reads the adapter's cursor directly. It returns null while no cursor is loaded or the
        // cursor is empty, so an await on it keeps polling.
        Cursor c = h.getChatAdapter().getCursor();
        return c != null && c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("note")) : null;
    }

    /**
     * Each note gets the time stamp 5000 plus its index, so the notes keep insertion order. Every
     * one has myself value 0, which unread counts.
     */
    private static void store(ContentResolver cr, UserProfile who, int count) {
        who.setLastSeen(System.currentTimeMillis());
        ChatHelper.saveUser(cr, who);
        for (int i = 0; i < count; i++) {
            ChatHelper.insertNoteIfAbsent(cr, who.userId, "note " + i, (short) 0, 5000L + i);
        }
    }

    private static int unread(ContentResolver cr, String chatId) {
        try (Cursor c = cr.query(ChatContract.CONTENT_URI, null,
                "title=" + chatId.hashCode() + " AND myself<2", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void messageCenterOpensOfficialChatWithoutInput() throws Exception {
        MainActivity main = signIn("Ona");
        // The id the session holds after signIn is where the server queues the notice below.
        String me = AccountSession.userId;
        ContentResolver cr = main.getContentResolver();
        // Id 10003 with last argument 1. ActivityNavigator.openChat sends this profile to
        // ChatOfficialActivity, as the class check below requires.
        UserProfile center = new UserProfile("10003", "Message center", 1);
        store(cr, center, 3);
        // and a notice of the message center, through the poll
        server.addRecord(me, new org.json.JSONObject().put("e", "lp").put("d", "Maintenance tonight at 2am")
                .put("ts", System.currentTimeMillis()));
        assertTrue("notice stored", SignedInUser.await(() -> unread(cr, "10003") == 4));

        ActivityNavigator.openChat(main, center);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatOfficialActivity.class.getName(), open.getComponent().getClassName());
        ChatOfficialActivity o = Robolectric.buildActivity(ChatOfficialActivity.class, open).setup().get();
        RecyclerView list = o.findViewById(android.R.id.list);
        assertTrue("messages shown", SignedInUser.await(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 4));
        // Lays the list out so the view holder for row 3 exists.
        ChatStickerTest.layOut(o);
        // Row 3, the latest time stamp, is the notice from the poll.
        assertEquals("Maintenance tonight at 2am", ((TextView) list.findViewHolderForAdapterPosition(3)
                .itemView.findViewById(android.R.id.text1)).getText().toString());
        // the message center takes no input, and opening it marks its messages read
        assertEquals(View.GONE, o.findViewById(android.R.id.primary).getVisibility());
        // Opening the chat brings the count of rows with myself below 2 from 4 down to 0.
        assertEquals(0, unread(cr, "10003"));
    }

    @Test
    public void bubbleShowsTheChatNamedInItsUri() throws Exception {
        MainActivity main = signIn("Bea");
        ContentResolver cr = main.getContentResolver();
        String friendId = server.addUser("4:tok-Dan", "Dan", 0, 0);
        store(cr, new UserProfile(friendId, "Dan", 0), 4);
        // A second chat with 2 notes, so a list of 4 rows can only come from the chat named in the
        // URI.
        store(cr, new UserProfile(server.addUser("4:tok-Eve", "Eve", 0, 0), "Eve", 0), 2);

        // as the notification's bubble opens it
        Intent bubble = new Intent(main, BubbleChatActivity.class).setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("content://" + main.getPackageName() + "/bchat/" + friendId));
        BubbleChatActivity b = Robolectric.buildActivity(BubbleChatActivity.class, bubble).setup().get();
        BubbleChatActivity.ChatFragment chat = (BubbleChatActivity.ChatFragment)
                b.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(friendId, chat.getChatId());
        RecyclerView list = chat.getView().findViewById(android.R.id.list);
        assertTrue("the chat's own messages", SignedInUser.await(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == 4));
    }
}
