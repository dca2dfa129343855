/*
 * Robolectric tests that sign a user in against a StubServer, add a friend, push a message from
 * that friend and inspect the Notification that gets posted. The server starts once for the class
 * and is closed after all tests. After each test, pending push work is settled before the
 * signed-in user is forgotten, so the next test starts signed out. pushText cancels all existing
 * notifications first, so notificationOf finds the one from this push.
 */
package app.chatutil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.velbetro.sayhi.BubbleChatActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import app.billing.AppUtils;
import live.alohanow.PushMessagingTest;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** How a pushed message's notification looks: quiet hours, and the bubble of a friend with an avatar. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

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
    public void signOut() throws InterruptedException {
        // Push handling is settled first, so work started by this test ends before the user is
        // forgotten.
        PushMessagingTest.settle();
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private String friend;

    private void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        // Server id of the friend; pushText sends as this user and looks the notification up by
        // the same id.
        friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        SignedInUser.mainPage("Alice");
    }

    private Notification pushText(String text, Object... more) throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
        long now = System.currentTimeMillis();
        // Key/value pairs in order: "e" is "n", "f" and "n" hold the sender's id and name, "g" is
        // 0, "d" holds the text, and "ts" and "m" both hold the current time.
        Object[] kv = {"e", "n", "f", friend, "n", "Bob", "g", 0, "d", text, "ts", now, "m", now};
        // The caller's extra pairs go after the base ones; for example, "img", "bob_avatar" turns
        // the 14 base elements into 16.
        Object[] all = new Object[kv.length + more.length];
        System.arraycopy(kv, 0, all, 0, kv.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        PushMessagingTest.push(all);
        return PushMessagingTest.notificationOf(friend);
    }

    /**
     * Android 8+ takes sound and vibration from the channel, which the first notification creates
     * (later ones can't change it): during quiet hours it is made without vibration.
     */
    @Test
    public void quietHoursMakeTheChannelSilent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // quiet all day long
        SessionPrefs.saveQuietTime(app, 0, 0, 23, 59);
        // Quiet time is saved before signing in and before the first push, because the channel
        // takes its settings from the first notification.
        signIn();
        Notification n = pushText("psst");
        assertEquals("psst", PushMessagingTest.text(n));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A pattern of {0, 0} gives the channel a vibration with no pulses.
        assertArrayEquals(new long[] {0, 0}, nm.getNotificationChannel(n.getChannelId()).getVibrationPattern());
    }

    @Test
    public void friendWithAnAvatarGetsABubbleThatOpensTheChat() throws Exception {
        signIn();
        // Both directories must exist before the avatar file is written under localDir.
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        Bitmap avatar = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        avatar.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(ServerUrls.localDir, "bob_avatar"))) {
            avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The "img" pair names the avatar file written just above.
        Notification n = pushText("Look up", "img", "bob_avatar");

        Notification.BubbleMetadata bubble = n.getBubbleMetadata();
        assertNotNull(bubble);
        // The bubble's PendingIntent is unwrapped to the Intent it was built from.
        Intent open = shadowOf(bubble.getIntent()).getSavedIntent();
        assertEquals(BubbleChatActivity.class.getName(), open.getComponent().getClassName());
        // Launching that intent must show a ChatFragment whose chat id is the friend's.
        BubbleChatActivity b = Robolectric.buildActivity(BubbleChatActivity.class, open).setup().get();
        BubbleChatActivity.ChatFragment chat = (BubbleChatActivity.ChatFragment)
                b.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(friend, chat.getChatId());
        assertTrue(n.getShortcutId() != null && n.getShortcutId().equals(friend));
    }
}
