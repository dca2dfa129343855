package com.velbetro.sayhi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.effect.UserProfile;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import provider.ChatContract;
import stubserver.StubServer;

/** The chat screen: a friend's chat opened as the app opens it, text sent and received. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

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

    private String me;
    private String friend;

    /** Alice signed in on the main page, Bob (held by the server) her friend; Bob's chat opened. */
    private ChatActivity openChatWithFriend() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        MainActivity main = SignedInUser.mainPage("Alice");

        // a friend: the app holds Bob's profile and a chat summary row for him
        UserProfile bob = new UserProfile(friend, "Bob", 0);
        ChatHelper.saveUser(ctx.getContentResolver(), bob);
        ChatHelper.saveChatSummary(ctx, bob, 0, System.currentTimeMillis());

        ActivityNavigator.openChat(main, bob);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** The texts the chat list shows, top to bottom. */
    static List<String> shownTexts(ChatActivity chat) {
        RecyclerView list = chat.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(android.R.id.text1);
            if (t != null) {
                texts.add(t.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void typedTextIsSentStoredAndShown() throws Exception {
        ChatActivity chat = openChatWithFriend();
        EditText input = chat.findViewById(R.id.et);
        input.setText("Hello Bob");
        chat.findViewById(R.id.bt_video_or_send).performClick();
        assertEquals("", input.getText().toString());

        // the server holds it for Bob's next poll, from Alice
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        JSONObject record = server.pendingRecords(friend).get(0);
        assertEquals("n", record.getString("e"));
        assertEquals(me, record.getString("f"));
        assertEquals("Hello Bob", record.getString("d"));

        // stored through the chat provider, and shown
        assertTrue("shown", SignedInUser.await(() -> shownTexts(chat).contains("Hello Bob")));
        assertTrue("marked sent", SignedInUser.await(() -> statusIconRes(chat, 0) == R.drawable.msg_stat_sent));
        try (Cursor c = chat.getContentResolver().query(ChatContract.CONTENT_URI, null, null, null, null)) {
            assertNotNull(c);
            assertTrue(c.getCount() >= 1);
        }
    }

    @Test
    public void friendsReplyArrivesByPollingInTheOpenChatInOrder() throws Exception {
        ChatActivity chat = openChatWithFriend();
        EditText input = chat.findViewById(R.id.et);
        input.setText("Are you there?");
        chat.findViewById(R.id.bt_video_or_send).performClick();
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));

        // Bob answers: the server holds it for Alice's poll (ListRequest -> PushHandler -> provider)
        server.addRecord(me, new JSONObject().put("e", "n").put("f", friend).put("n", "Bob").put("g", 0)
                .put("d", "Hi Alice").put("ts", System.currentTimeMillis()));
        assertTrue("reply shown", SignedInUser.await(() -> shownTexts(chat).contains("Hi Alice")));
        assertEquals(Arrays.asList("Are you there?", "Hi Alice"), shownTexts(chat));
        assertTrue(server.pendingRecords(me).isEmpty());
    }

    /**
     * The rule the open chat rests on: a message stored through the chat provider while the chat
     * is open shows up (the list's cursor watches the provider). It used to stay blank until the
     * chat was opened again, as the provider's change notice never reached the list.
     */
    @Test
    public void noteStoredWhileChatIsOpenIsShown() throws Exception {
        ChatActivity chat = openChatWithFriend();
        assertTrue(shownTexts(chat).isEmpty());
        ChatHelper.insertNoteIfAbsent(chat.getContentResolver(), friend, "stored now", (short) 5,
                System.currentTimeMillis());
        assertTrue("shown", SignedInUser.await(() -> shownTexts(chat).equals(Arrays.asList("stored now"))));
        assertEquals(R.drawable.msg_stat_sending, statusIconRes(chat, 0));
    }

    @Test
    public void pickedPhotoIsUploadedAndHandedToTheFriend() throws Exception {
        ChatActivity chat = openChatWithFriend();
        // the app's cache folder (Robolectric recreates the external dir after Tracking made it)
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        File picture = new File(chat.getFilesDir(), "beach.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the photo menu entry opens the gallery; the gallery answers with the picture
        ChatActivity.onMediaSelected(chat, 1);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(1231, pick.requestCode);
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // uploaded (image and thumbnail); Bob's poll gets a record "np" naming it
        assertTrue("uploaded", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        JSONObject record = server.pendingRecords(friend).get(0);
        assertEquals("np", record.getString("e"));
        assertEquals(me, record.getString("f"));
        String name = record.getString("d");
        assertNotNull(server.file(name));
        assertNotNull(server.file(name + "_s"));
        assertTrue(server.file(name).length > 0);

        // Alice's chat shows the photo row, sent
        assertTrue("marked sent", SignedInUser.await(() -> {
            try (Cursor c = chat.getContentResolver().query(ChatContract.CONTENT_URI.buildUpon().appendPath("title")
                    .appendPath("" + friend.hashCode()).build(), ChatActivity.HISTORY_PROJECTION, null, null, null)) {
                return c.moveToFirst() && c.getString(1).startsWith("p://") && c.getShort(2) == 6;
            }
        }));
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void friendsPhotoArrivesByPollingWithItsThumbnail() throws Exception {
        ChatActivity chat = openChatWithFriend();
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        byte[] thumb = {1, 2, 3, 4, 5};
        String name = server.sendPhoto(friend, me, new byte[] {9, 9, 9}, thumb);

        // poll -> record "np" -> the thumbnail fetched from the server's storage -> stored, shown
        assertTrue("photo row", SignedInUser.await(() -> {
            try (Cursor c = chat.getContentResolver().query(ChatContract.CONTENT_URI.buildUpon().appendPath("title")
                    .appendPath("" + friend.hashCode()).build(), ChatActivity.HISTORY_PROJECTION, null, null, null)) {
                // an incoming note (0), marked read (2) as the chat is open
                return c.moveToFirst() && c.getString(1).equals("p://" + name) && c.getShort(2) == 2;
            }
        }));
        assertArrayEquals(thumb, Files.readAllBytes(new File(ServerUrls.localDir, name + "_s").toPath()));
        assertTrue("shown", SignedInUser.await(() -> ((RecyclerView) chat.findViewById(android.R.id.list))
                .getAdapter().getItemCount() == 1));
    }

    /** The resource of the status icon of the list's row i (outgoing rows). */
    private static int statusIconRes(ChatActivity chat, int i) {
        RecyclerView list = chat.findViewById(android.R.id.list);
        ImageView icon = list.getChildAt(i).findViewById(android.R.id.text2);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
