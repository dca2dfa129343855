/*
 * Checks the points dialog ChatActivity shows when a chat is opened with a user stored on the
 * device but with no chat summary. openChatFromHistory signs in with a points balance, saves such
 * a user locally and builds the chat. pointsDialog finds the dialog among those shown by its title
 * and checks that its message names 300 points. The tests then check which buttons appear for 299,
 * 300 and 1000 points, and what each choice does to the server's points, the friend list and the
 * chat.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import app.billing.ActivityNavigator;
import com.velbetro.sayhi.points.BuyPointsActivity;
import app.chatutil.SessionPrefs;
import app.effect.UserProfile;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/**
 * Starting a chat again with someone known only from the history (no chat summary) costs 300
 * points: ChatActivity's points dialog offers to start with 300 or more, only to buy with fewer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatPointsTest {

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
     * Kept so signOut can pause, stop and destroy the chat; it starts null in each new test
     * instance.
     */
    private org.robolectric.android.controller.ActivityController<ChatActivity> chatController;

    @After
    public void signOut() {
        // the chat screen goes away as when the user leaves it: its receivers and loaders stop
        if (chatController != null) {
            chatController.pause().stop().destroy();
        }
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /** Signs in with these points and opens a chat with a user stored on the device. */
    private String me;
    private String oldId;

    /**
     * Only the user is saved, with no chat summary, and that is what makes ChatActivity show the
     * points dialog.
     */
    private ChatActivity openChatFromHistory(String name, int points) throws Exception {
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        MainActivity main = SignedInUser.mainPage(name);
        UserProfile old = new UserProfile(server.addUser("4:tok-old-" + name, "Old" + name, 0, 0), "Old" + name, 0);
        old.setLastSeen(System.currentTimeMillis());
        ChatHelper.saveUser(main.getContentResolver(), old);
        oldId = old.userId;

        ActivityNavigator.openChat(main, old);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        chatController = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = chatController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    private static Dialog pointsDialog(ChatActivity chat) {
        Dialog d = null;
        // Scans every shown dialog and keeps the last one whose title matches. Dialogs without a
        // title view are skipped.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            TextView title = shown.findViewById(R.id.title);
            if (title != null && chat.getString(R.string.reduce_points_title).contentEquals(title.getText())) {
                d = shown;
            }
        }
        assertNotNull("points dialog", d);
        assertTrue(d.isShowing());
        String message = ((TextView) d.findViewById(R.id.message)).getText().toString();
        // The message must contain the points_will_be_used text formatted with "300".
        assertTrue(message, message.contains(chat.getString(R.string.points_will_be_used, "300")));
        return d;
    }

    @Test
    public void fewerThan300PointsOffersOnlyToBuy() throws Exception {
        // 299 is one point short, so the dialog has to report the balance and offer only to buy.
        ChatActivity chat = openChatFromHistory("Pia", 299);
        Dialog d = pointsDialog(chat);
        assertTrue(((TextView) d.findViewById(R.id.message)).getText().toString()
                .contains(chat.getString(R.string.you_have_points_now, "299")));
        TextView action = d.findViewById(R.id.bt_action);
        assertEquals(chat.getString(R.string.buy_points), action.getText().toString());
        // Without enough points there is no cancel button, only buy.
        assertEquals(View.GONE, d.findViewById(R.id.bt_cancel).getVisibility());

        action.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(BuyPointsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(d.isShowing());
        // Going to buy points also finishes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void with300PointsTheChatStartsAndCostsThem() throws Exception {
        ChatActivity chat = openChatFromHistory("Rex", 300);
        Dialog d = pointsDialog(chat);
        TextView action = d.findViewById(R.id.bt_action);
        TextView cancel = d.findViewById(R.id.bt_cancel);
        assertEquals(chat.getString(R.string.start_new), action.getText().toString());
        // Exactly 300 is enough, so the dialog offers to start the chat and shows a cancel button.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(chat.getString(R.string.cancel), cancel.getText().toString());
        // the friend list synced at login gave the sync key the add is checked against
        assertTrue("friend list synced", SignedInUser.await(() -> SessionPrefs.getSyncKey(chat) != -1));

        action.performClick();
        assertTrue("server answered", SignedInUser.await(() -> !d.isShowing()));
        assertFalse(chat.isFinishing());
        // 300 - 300 leaves 0, both on the server and in the app's count.
        assertEquals(0, server.points(me));
        assertEquals(0, AccountSession.getPoints());
        // Starting the chat adds the user as a friend on the server and saves a chat summary on
        // the device.
        assertEquals(java.util.List.of(oldId), server.friends(me));
        assertTrue(ChatHelper.hasChatSummary(chat, oldId));
    }

    @Test
    public void leavingThePointsDialogClosesTheChat() throws Exception {
        ChatActivity chat = openChatFromHistory("Sol", 1000);
        Dialog d = pointsDialog(chat);
        // Cancel finishes the chat and spends nothing; the server balance stays 1000.
        d.findViewById(R.id.bt_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
        assertEquals(1000, server.points(me));
    }
}
