/*
 * Checks that the registration service passes the device's push token to the stub server for the
 * signed-in user and also stores it through RegistrationStore. The test sets the token with
 * FirebaseMessaging.handToken before it starts the service. After each test the token is reset to
 * null and the user forgotten, so neither carries into the next test. The server check and the
 * local check are awaited one after the other, and each has to hold.
 */
package com.velbetro.sayhi.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.billing.RegistrationStore;
import live.alohanow.PushMessagingTest;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The registration service hands the device's push token to the server and remembers it. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationIntentServiceTest {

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
        // Clears the token handed in by the test so that a later test starts with none.
        FirebaseMessaging.handToken(null);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void tokenIsRegisteredWithTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String me = SignedInUser.create(app, server, "Alice", "tok-alice", "pwd-alice", 0);
        SignedInUser.mainPage("Alice");
        // Must come before the service starts, because the service reads this token.
        FirebaseMessaging.handToken("token-registered");

        // setupService only creates the service, so the start command is delivered by hand on the
        // next line, with flags 0 and start id 1.
        RegistrationIntentService service = Robolectric.setupService(RegistrationIntentService.class);
        service.onStartCommand(new Intent(app, RegistrationIntentService.class), 0, 1);
        // The server has to list the token under the signed-in user's id.
        assertTrue("registered", SignedInUser.await(() -> "token-registered".equals(server.pushToken(me))));
        // The same token also has to be kept locally, where RegistrationStore.getRegistrationId
        // reads it.
        assertTrue(SignedInUser.await(() -> "token-registered".equals(RegistrationStore.getRegistrationId(app))));
    }
}
