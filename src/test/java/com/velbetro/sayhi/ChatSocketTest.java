/*
 * Runs against a stub server that has opened a chat socket before any user signs in, so the login
 * it answers names that socket and the app connects to it. The test signs Sue in and waits for the
 * connection. It then opens Tim's chat the way the app does, queues a text record for Sue on the
 * server, and expects exactly that text in the open chat with nothing left pending for her.
 * Teardown takes the chat activity through its lifecycle before the signed-in user is forgotten.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.billing.ActivityNavigator;
import app.effect.UserProfile;
import live.alohanow.MainActivity;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** A server that names its chat socket at login: replies arrive by the socket in the open chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatSocketTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Started once for the class, before any sign-in, so every login in these tests finds the
        // socket already named.
        server.startChatSocket();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Stays null if a test fails before the chat is built, which is why teardown checks it.
     */
    private ActivityController<ChatActivity> chatController;

    @After
    public void signOut() {
        if (chatController != null) {
            // Ends the chat activity so it does not outlive the test that built it.
            chatController.pause().stop().destroy();
        }
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    @Test
    public void friendsReplyArrivesByTheSocketInTheOpenChat() throws Exception {
        String me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, "Sue", "tok-sue", "pwd-sue", 0);
        MainActivity main = SignedInUser.mainPage("Sue");
        // the login named the socket: the app opens it and says "ini"
        assertTrue("socket open", SignedInUser.await(() -> server.socketConnected(me)));

        String friend = server.addUser("4:tok-tim", "Tim", 0, 0);
        UserProfile tim = new UserProfile(friend, "Tim", 0);
        ChatHelper.saveUser(main.getContentResolver(), tim);
        ChatHelper.saveChatSummary(main, tim, 0, System.currentTimeMillis());
        ActivityNavigator.openChat(main, tim);
        // The intent is the one openChat started from the main page; setup() creates, starts and
        // resumes the chat with it.
        chatController = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ChatActivity chat = chatController.get();
        shadowOf(Looper.getMainLooper()).idle();

        // A text record ("e" "n") from Tim's id, queued for Sue, with "d" holding the text to
        // show.
        server.addRecord(me, new JSONObject().put("e", "n").put("f", friend).put("n", "Tim").put("g", 0)
                .put("d", "Hi by socket").put("ts", System.currentTimeMillis()));
        assertTrue("reply shown", SignedInUser.await(() -> ChatScreenTest.shownTexts(chat).equals(Arrays.asList("Hi by socket"))));
        // Nothing is left queued for Sue, so the record was taken from the server, not left
        // waiting for a poll.
        assertTrue(server.pendingRecords(me).isEmpty());
    }
}

