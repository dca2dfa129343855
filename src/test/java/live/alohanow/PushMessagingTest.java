/*
 * Robolectric tests that feed pushes straight into AHAFirebaseMessagingService and check
 * everything that follows: chat notes stored through the ChatContract provider, notifications
 * posted under the sender id's hash, broadcasts to the app, launcher badges, started call screens
 * and token registration. push turns key-value pairs into a RemoteMessage and builds a new service
 * for each one. signIn makes Alice the signed-in user and registers Bob as the sender. signOut
 * waits for the background re-login a push triggers, then clears the token and the user. The
 * public static helpers (push, notificationOf, notes, started, onWifi, settle) can be called from
 * other test classes.
 */
package live.alohanow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.melrabex.chatroulette.request.RequestSession;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatActivity;
import com.velbetro.sayhi.ChatStickerTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.billing.AppUtils;
import app.billing.RegistrationStore;
import app.chatutil.ServerUrls;
import provider.ChatContract;
import stubserver.StubServer;

/**
 * Pushes handed to the app's messaging service (the Firebase stand-in delivers only what a test
 * hands it): each is stored, shown as a notification and reaches the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    /**
     * One stub server for the whole class, started before the first test and closed after the
     * last.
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

    @After
    public void signOut() throws InterruptedException {
        // JUnit makes a new instance for each test, so signedIn is true only when this test called
        // signIn; only then is a background re-login pending that must finish first.
        if (signedIn) {
            settle();
        }
        // The token is cleared here so that it does not carry over into the next test.
        FirebaseMessaging.handToken(null);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private String me;
    private String friend;
    private boolean signedIn;

    /**
     * A push to a signed-in app ends its session and signs in again (in the background); waits for
     * that, so that it can't finish during the next test.
     */
    public static void settle() throws InterruptedException {
        // The await result is ignored, so a timeout here does not fail the test.
        SignedInUser.await(AccountSession::isLoggedIn);
    }

    /** Alice signed in on the main page; Bob, whom the server knows, sends the pushes. */
    private MainActivity signIn() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 100);
        // Bob is only added on the server; his id becomes the "f" sender field of the pushes.
        friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        signedIn = true;
        return SignedInUser.mainPage("Alice");
    }

    /** A push as the push service hands it to the app's service. */
    public static void push(Object... kv) {
        // Even positions are keys and odd positions values; each value passes through
        // String.valueOf, so "g", 0 becomes "0" and a JSONObject becomes its JSON text. An odd
        // number of arguments throws at kv[i + 1].
        Bundle data = new Bundle();
        for (int i = 0; i < kv.length; i += 2) {
            data.putString((String) kv[i], String.valueOf(kv[i + 1]));
        }
        // A new service is set up for each push, so nothing carries over between pushes inside the
        // service object.
        Robolectric.setupService(AHAFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
    }

    /** The notification posted for this user (notifications are kept by the user's id hash), awaited. */
    public static Notification notificationOf(String userId) throws InterruptedException {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are keyed by the sender id's hashCode; posting may happen off the calling
        // thread, so the id is polled for before the notification is fetched.
        assertTrue("notified", SignedInUser.await(() -> shadowOf(nm).getNotification(userId.hashCode()) != null));
        return shadowOf(nm).getNotification(userId.hashCode());
    }

    public static String text(Notification n) {
        // A missing extra becomes the text "null" instead of throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    public static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** The notes stored for a chat partner, oldest first. */
    public static String notes(String userId) {
        StringBuilder notes = new StringBuilder();
        // Queries the provider's title path for the partner's id hash and joins column 1 of each
        // row with a trailing newline, so one message reads "Hi Alice\n"; a null cursor gives an
        // empty string.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                ChatContract.CONTENT_URI.buildUpon().appendPath("title").appendPath("" + userId.hashCode()).build(),
                ChatActivity.HISTORY_PROJECTION, null, null, null)) {
            while (c != null && c.moveToNext()) {
                notes.append(c.getString(1)).append('\n');
            }
        }
        return notes.toString();
    }

    @Test
    public void textPushIsNotifiedAndItsNotificationOpensTheChat() throws Exception {
        MainActivity main = signIn();
        long now = System.currentTimeMillis();
        push("e", "n", "f", friend, "n", "Bob", "g", 0, "d", "Hi Alice", "ts", now, "m", now);

        Notification n = notificationOf(friend);
        // The title shows the sender's name "Bob" with every letter after the first starred.
        assertEquals("B**", title(n));
        assertEquals("Hi Alice", text(n));
        assertEquals("Hi Alice\n", notes(friend));
        Application app = RuntimeEnvironment.getApplication();
        // The app is told through a "live.aha.nmsg" broadcast whose "live.aha.dt2" extra carries
        // the sender's id.
        assertTrue("app told", shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "live.aha.nmsg".equals(i.getAction()) && friend.equals(i.getStringExtra("live.aha.dt2"))));
        // a pushed picture card ("k": ids, then the pictures) is stored after it
        push("e", "n", "f", friend, "n", "Bob", "g", 0, "k", "7;pic-1", "ts", now);
        assertTrue(notes(friend).endsWith("Q://7;pic-1\n"));

        // tapping it: MainActivity routes it to Bob's chat, which shows the message
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The saved intent of the notification's PendingIntent is passed to onNewIntent, as a tap
        // on the notification delivers it.
        main.onNewIntent(tap);
        Intent open = started(ChatActivity.class);
        assertEquals(friend, open.getStringExtra("live.aha.dt"));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        RecyclerView list = chat.findViewById(android.R.id.list);
        // Two rows are expected: the text message and the picture card.
        assertTrue("shown", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));
        // The list needs a layout pass before findViewHolderForAdapterPosition can return a
        // holder.
        ChatStickerTest.layOut(chat);
        assertNotNull("the card is shown", list.findViewHolderForAdapterPosition(1));
    }

    /** The next activity started as the given one (others started before it are passed over), or fails. */
    public static Intent started(Class<?> activity) {
        Intent next;
        // Pops started intents until one names the class, so every intent it passes over is gone
        // from the queue; an empty queue ends in an AssertionError.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(activity.getSimpleName() + " not started");
    }

    /** With notifications switched off in the settings, a message is stored and the app told, but not notified. */
    @Test
    public void notificationsOffStoreWithoutNotifying() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        // Setting "nTf" to false switches notifications off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("nTf", false).commit();
        long now = System.currentTimeMillis();
        push("e", "n", "f", friend, "n", "Bob", "g", 0, "d", "Quiet one", "ts", now, "m", now);
        assertEquals("Quiet one\n", notes(friend));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "live.aha.nmsg".equals(i.getAction())));
        // Absence cannot be polled for, so a fixed wait of 1.5 s gives a late notification time to
        // appear before the count is checked.
        Thread.sleep(1500);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    /** The unread count goes to the launcher's badge, which here has a receiver for the standard badge broadcast. */
    @Test
    public void textPushSetsTheLauncherBadge() throws Exception {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Registers a receiver for the badge action, so the app finds a launcher that can take the
        // badge broadcast.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        long now = System.currentTimeMillis();
        push("e", "n", "f", friend, "n", "Bob", "g", 0, "d", "one", "ts", now, "m", now);
        push("e", "n", "f", friend, "n", "Bob", "g", 0, "d", "two", "ts", now + 1, "m", now + 1);
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                counts.add(i.getIntExtra("badge_count", -1));
            }
        }
        // Two pushes give counts 1 then 2, in order; a value of -1 would mean the broadcast had no
        // "badge_count" extra.
        assertEquals(Arrays.asList(1, 2), counts);
    }

    @Test
    public void systemNoticePushIsNotifiedFromTheMessageCenter() throws Exception {
        signIn();
        push("e", "esm", "f", "10003", "n", "AlohaNow", "g", 1, "d", "Your profile was approved", "ts", System.currentTimeMillis());
        Notification n = notificationOf("10003");
        assertEquals("Your profile was approved", text(n));
        assertEquals("s://Your profile was approved\n", notes("10003"));
    }

    /** A fast network (Robolectric's default one is 2G, on which calls are declined). */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network as active, so the call checks that follow see a fast
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void incomingCallPushOpensTheReceivingScreen() throws Exception {
        signIn();
        onWifi();
        push("e", "aha", "k", "friendcall", "f", friend, "d", friend, "s", "call-7", "gt", 1,
                "ts", System.currentTimeMillis(), "u", new JSONObject().put("h", friend).put("n", "Bob").put("g", 0));
        Intent ring = started(SoloReceivingActivity.class);
        assertEquals(friend, ring.getStringExtra("live.aha.dt"));
        // The pushed "s" value becomes the request session's temporary session id.
        assertEquals("call-7", RequestSession.sTmpSessionId);
    }

    /** A call pushed too late (over 45 s on the server's clock) only leaves a missed-call row. */
    @Test
    public void staleCallPushIsOnlyStored() throws Exception {
        signIn();
        onWifi();
        // The timestamp lies 60 s in the past, beyond the 45 s limit stated above.
        push("e", "aha", "k", "friendcall", "f", friend, "d", friend, "s", "call-8", "gt", 1,
                "ts", System.currentTimeMillis() - 60_000, "u", new JSONObject().put("h", friend).put("n", "Bob").put("g", 0));
        Intent next;
        // Drains every started intent and checks that none of them opens the receiving screen.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertNotEquals(SoloReceivingActivity.class.getName(), next.getComponent().getClassName());
        }
        assertTrue(notes(friend).startsWith("c://"));
    }

    @Test
    public void giftPushIsNotified() throws Exception {
        signIn();
        push("e", "aha", "k", "g", "f", friend, "n", "Bob", "d", "2", "num", 1, "c1", 4, "c2", 9, "gt", 0,
                "ts", System.currentTimeMillis());
        Notification n = notificationOf(friend);
        Application app = RuntimeEnvironment.getApplication();
        // The gift text names the sender in the same starred form as the title, "B**".
        assertEquals(app.getString(R.string.you_receive_gift, "B**"), text(n));
        assertTrue(notes(friend).startsWith("g://"));
    }

    /** Signed out (no session), a picture push fetches the thumbnail from the server's storage, then notifies. */
    @Test
    public void picturePushFetchesTheThumbnailAndNotifies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 100);
        friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        // as Tracking.onCreate does when a push starts the app with an account stored
        Tracking.applyUserSuffix(app, me);
        // Both directories must exist before the thumbnail is fetched and saved.
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        byte[] thumb = {7, 7, 7};
        // sendPhoto stores the photo and its thumbnail for Alice and returns the file name that
        // the push carries as "d".
        String name = server.sendPhoto(friend, me, new byte[] {1, 2, 3, 4}, thumb);
        push("e", "np", "f", friend, "n", "Bob", "g", 0, "d", name, "ts", System.currentTimeMillis());

        Notification n = notificationOf(friend);
        assertEquals(app.getString(R.string.status_pic_arrived), text(n));
        assertEquals("p://" + name + "\n", notes(friend));
        // The thumbnail is saved in localDir as the name plus "_s", byte for byte equal to what
        // the server stored.
        assertArrayEquals(thumb, Files.readAllBytes(new File(ServerUrls.localDir, name + "_s").toPath()));
    }

    @Test
    public void newTokenReachesTheServer() throws Exception {
        signIn();
        Robolectric.setupService(AHAFirebaseMessagingService.class).onNewToken("push-token-1");
        // The token goes to the server and into RegistrationStore in the background, so each is
        // polled for separately.
        assertTrue("registered", SignedInUser.await(() -> "push-token-1".equals(server.pushToken(me))));
        assertTrue(SignedInUser.await(() -> "push-token-1".equals(
                RegistrationStore.getRegistrationId(RuntimeEnvironment.getApplication()))));
    }
}
