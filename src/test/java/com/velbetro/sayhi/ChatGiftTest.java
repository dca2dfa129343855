/*
 * Checks a chat's gift menu against a StubServer whose three gifts cost 1, 2 and 3 points.
 * openChat signs in with a chosen points balance, registers a friend and opens ChatActivity.
 * tapGift opens the gift dialog from the arc menu, lays out its list, taps one gift and returns
 * the dialog, so a test can wait for it to close. The tests cover a paid gift, a gift from the
 * friend, the server refusing for lack of points, and the app refusing before the server is asked.
 */
package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.billing.ActivityNavigator;
import app.dialog2.NotEnoughPointsDialog;
import app.effect.UserProfile;
import com.velbetro.sayhi.points.BuyPointsActivity;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The gift menu of a chat: a gift spends its price in points through the server. */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
        // Gift ids "1" to "3" cost 1 to 3 points. The gift at list position p therefore has label
        // and price p+1; tapGift's label check and the point sums in the tests rely on this.
        server.setGiftPrice("1", 1);
        server.setGiftPrice("2", 2);
        server.setGiftPrice("3", 3);
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * Kept so signOut can pause, stop and destroy the chat. It starts null in each new test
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

    private String me;
    private String friendId;

    /** Signs in with these points and opens a chat with a friend. */
    private ChatActivity openChat(String name, int points) throws Exception {
        // The last argument is the user's starting points, which the tests pick per case.
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        MainActivity main = SignedInUser.mainPage(name);
        friendId = server.addUser("4:tok-f-" + name, "F" + name, 0, 0);
        UserProfile friend = new UserProfile(friendId, "F" + name, 0);
        friend.setLastSeen(System.currentTimeMillis());
        ChatHelper.saveUser(main.getContentResolver(), friend);
        ChatHelper.saveChatSummary(main, friend, 0, System.currentTimeMillis());

        ActivityNavigator.openChat(main, friend);
        Intent open = shadowOf(main).getNextStartedActivity();
        chatController = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = chatController.get();
        shadowOf(Looper.getMainLooper()).idle();
        return chat;
    }

    /** Opens the gift menu from the chat's arc menu and taps the gift at this position. */
    private static Dialog tapGift(ChatActivity chat, int position) {
        // The arc menu's gift item is looked up by this fixed numeric id. assertNotNull gives a
        // clear failure if it is missing.
        View giftItem = chat.findViewById(192342);
        assertNotNull("gift item of the arc menu", giftItem);
        giftItem.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The gift list is found by searching the dialog's views from the decor view down, not by
        // an id.
        RecyclerView gifts = findRecycler(menu.getWindow().getDecorView());
        assertNotNull("gift list", gifts);
        // Laying the list out at 1000 by 1000 creates view holders for all three gifts, so any
        // position can be tapped.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1000, 1000);
        assertEquals(3, gifts.getAdapter().getItemCount());
        View gift = gifts.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(String.valueOf(position + 1), ((TextView) gift.findViewById(android.R.id.text1)).getText().toString());
        gift.performClick();
        return menu;
    }

    /**
     * Depth-first search that checks a view before its children. It returns the first RecyclerView
     * found, or null if there is none.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findRecycler(g.getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void giftSpendsItsPriceThroughTheServer() throws Exception {
        ChatActivity chat = openChat("Gus", 10);
        // Position 1 is gift "2", which costs 2. The sender goes from 10 to 8 and the friend from
        // 0 to 2.
        Dialog menu = tapGift(chat, 1);
        assertTrue("gift sent", SignedInUser.await(() -> !menu.isShowing()));
        assertEquals(8, server.points(me));
        assertEquals(2, server.points(friendId));
        // The app's own count follows the server's answer once it arrives, hence the await.
        assertTrue(SignedInUser.await(() -> AccountSession.getPoints() == 8));
        assertFalse(chat.isFinishing());
        // the friend's next poll gets the gift
        JSONObject record = server.pendingRecords(friendId).get(0);
        assertEquals("g", record.getString("k"));
        assertEquals(me, record.getString("f"));
        assertEquals("2", record.getString("d"));
    }

    @Test
    public void friendsGiftArrivesInTheOpenChat() throws Exception {
        ChatActivity chat = openChat("Hal", 0);
        // The friend gets 5 points and sends gift "3". That leaves the friend 2 and gives this
        // user 3, up from 0.
        server.setPoints(friendId, 5);
        assertTrue(server.sendGift(friendId, me, "3"));
        // poll -> PushHandler -> a gift row from the friend, with the gift's price
        RecyclerView list = chat.findViewById(android.R.id.list);
        // The chat starts empty, so a single row means the gift arrived through the poll.
        assertTrue("gift shown", SignedInUser.await(() -> list.getAdapter().getItemCount() == 1));
        // The gift row's view type and message text are pinned to these exact values.
        assertEquals(19, list.getAdapter().getItemViewType(0));
        assertEquals("g://0g-st_3~3", ((app.social.ui.ChatAdapter) list.getAdapter()).getMessageText(0));
        assertEquals(2, server.points(friendId));
        assertEquals(3, server.points(me));
    }

    @Test
    public void serverRefusalForPointsLeadsToBuyingPoints() throws Exception {
        ChatActivity chat = openChat("Ida", 5);
        // the points went elsewhere since the login: the app still counts 5
        server.setPoints(me, 0);
        Dialog menu = tapGift(chat, 2);
        assertTrue("refused", SignedInUser.await(() -> !menu.isShowing()));
        assertTrue(SignedInUser.await(() -> chat.getString(R.string.title_not_enough_points)
                .equals(ShadowToast.getTextOfLatestToast())));
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertEquals(BuyPointsActivity.class.getName(), next.getComponent().getClassName());
        // The refused gift spent nothing on the server.
        assertEquals(0, server.points(me));
    }

    @Test
    public void tooFewPointsAtHomeAsksWithoutTheServer() throws Exception {
        // 2 points is below gift "3"'s price of 3. The app shows NotEnoughPointsDialog itself, the
        // server balance stays 2, and no purchase screen starts.
        ChatActivity chat = openChat("Jo", 2);
        tapGift(chat, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotEnoughPointsDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, server.points(me));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }
}
