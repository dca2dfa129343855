/*
 * Sends the broadcasts a device delivers to the app and checks what follows on the stub server and
 * in the system services. A boot signs the stored account in and schedules a repeating alarm, and
 * that alarm's intent, fired by hand after the session ends, signs in again. A package replacement
 * registers the push token handed to FirebaseMessaging. A reply typed into a message notification
 * reaches the friend's pending records and clears the notification. Each test stores Alice's
 * account first, and the teardown clears the handed token and forgets the account between tests.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.velbetro.sayhi.AccountSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import common.utils.Alarm;
import live.alohanow.PushMessagingTest;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** BootReceiver as Android reaches it: after a boot, after an update, and from a notification's reply. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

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
        FirebaseMessaging.handToken(null);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * Broadcasts are limited to the app's own package, so only its receivers get them.
     */
    private static void broadcast(String action) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
    }

    /** After a boot the stored account signs in, and the alarm signs it in again each quarter hour. */
    @Test
    public void bootSignsInAndSetsTheQuarterHourAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue("signed in", SignedInUser.await(AccountSession::isLoggedIn));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // A null here would mean the boot scheduled no alarm.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.interval);
        // The alarm's PendingIntent is opened to read the intent it would fire, which must target
        // Alarm.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Alarm.class.getName(), fired.getComponent().getClassName());

        // the session ends; the alarm goes off and signs in again
        AccountSession.getInstance(app).logout();
        // Logging out locally and ending the server's sessions leaves nothing signed in, so
        // isLoggedIn turning true again can only come from the alarm's intent.
        server.endSessions(me);
        // Sending the saved intent stands for the alarm going off, without waiting fifteen
        // minutes.
        app.sendBroadcast(fired);
        assertTrue("signed in again", SignedInUser.await(AccountSession::isLoggedIn));
    }

    /** After an update the push token the device holds is registered once the account has signed in. */
    @Test
    public void updateRegistersThePushToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        // The token is set before the update broadcast, so it is there when the account signs in.
        FirebaseMessaging.handToken("token-after-update");
        broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertTrue("registered", SignedInUser.await(() -> "token-after-update".equals(server.pushToken(me))));
    }

    /** A reply typed into a message's notification goes to the friend and the notification goes away. */
    @Test
    public void replyFromTheNotificationIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        String friend = server.addUser("4:tok-bob", "Bob", 0, 0);
        SignedInUser.mainPage("Alice");
        long now = System.currentTimeMillis();
        // The push carries the friend's id, the name Bob, the text Coffee? and now as its times,
        // and raises a notification for that friend.
        PushMessagingTest.push("e", "n", "f", friend, "n", "Bob", "g", 0, "d", "Coffee?", "ts", now, "m", now);
        Notification n = PushMessagingTest.notificationOf(friend);

        // The first action is taken as the reply, and its first remote input's result key is where
        // the typed text goes.
        Notification.Action reply = n.actions[0];
        Bundle typed = new Bundle();
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Yes, at ten");
        Intent fillIn = new Intent();
        // addResultsToIntent packs the typed text as the system does for a real reply, and send
        // fires the action's PendingIntent with that fill-in.
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), fillIn, typed);
        reply.actionIntent.send(app, 0, fillIn);

        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        JSONObject record = server.pendingRecords(friend).get(0);
        assertEquals(me, record.getString("f"));
        assertEquals("Yes, at ten", record.getString("d"));
        // The notification is looked up by the friend id's hashCode, the id it is expected to be
        // posted under.
        assertTrue("notification gone", SignedInUser.await(() -> shadowOf(
                (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(friend.hashCode()) == null));
        PushMessagingTest.settle();
    }
}
