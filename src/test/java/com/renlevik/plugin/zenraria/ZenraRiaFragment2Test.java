/*
 * Tests the prompt grid, the plug-in's first screen. Tapping a cell asks the server for a reply,
 * shows it, plays its sound and keeps it as a row in the chat provider. openGrid, tap, keptReplies
 * and praise are shared helpers that ZenraRiaDialogsTest also uses; tap depends on
 * ZenraRiaFragmentTest.laidOut to create the grid's view holders. A test may change the reply
 * limits on the shared server, and signOut puts them back to 10, 15, 5.
 */
package com.renlevik.plugin.zenraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.velbetro.sayhi.ChatHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import live.alohanow.SignedInUser;
import provider.ChatContract;
import stubserver.MateEndpoints;

/** The prompt grid (ZenraRiaFragment2), the plug-in's first screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class ZenraRiaFragment2Test {

    @BeforeClass
    public static void startServer() throws Exception {
        ZenraRiaActivityTest.startServer();
    }

    @AfterClass
    public static void stopServer() {
        ZenraRiaActivityTest.stopServer();
    }

    @Before
    public void setUp() {
        ZenraRiaActivityTest.freshPlayer();
    }

    @After
    public void signOut() {
        ZenraRiaActivityTest.close();
        // Other test classes may run next on the same server, so the default limits are restored
        // whatever this test set.
        MateEndpoints.of(ZenraRiaActivityTest.server).setLimits(10, 15, 5);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    static ZenraRiaActivity openGrid(String token) throws Exception {
        ZenraRiaActivity activity = ZenraRiaActivityTest.startMate(token).get();
        assertTrue("config loaded", SignedInUser.await(() -> ZenraRiaHelper.configLiveData.getValue() != null));
        // the grid first restores the last kept reply on a worker (here: none), as it opens
        Thread.sleep(300);
        // After the sleep, idling runs the restore's posted result on the main thread, so the grid
        // is settled before any tap.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(ZenraRiaActivity activity, int position) {
        // View holders exist only after layout, so laidOut runs first; idling then carries out
        // what the click posted.
        ZenraRiaFragmentTest.laidOut(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The replies the grid keeps (ChatHelper's reserved chat id "chatgpt_history"). */
    static int keptReplies(Context ctx) {
        // Counts every row stored under the history title, favourites included.
        try (Cursor c = ctx.getContentResolver().query(ChatContract.CONTENT_URI, null, "title=?",
                new String[] {String.valueOf("chatgpt_history".hashCode())}, null)) {
            return c.getCount();
        }
    }

    /** Taps the first cell (type 1, "praise me") and waits for its reply to play. */
    static String praise(ZenraRiaActivity activity) throws Exception {
        String prompt = activity.getString(live.alohanow.zenraria.R.string.msg_voice_mate_praise_me);
        tap(activity, 0);
        TextView reply = activity.findViewById(android.R.id.text1);
        // The wait expects the shown reply to read as the praise prompt's own text.
        assertTrue("reply shown", SignedInUser.await(() -> prompt.contentEquals(reply.getText())));
        // Exactly one sound, because freshPlayer cleared the list before this test.
        assertTrue("reply played", SignedInUser.await(() -> ShadowSpeedMediaPlayer.started.size() == 1));
        return prompt;
    }

    @Test
    public void aPromptGetsASpokenReplyThatIsKept() throws Exception {
        ZenraRiaActivity activity = openGrid("tok-prompt");
        praise(activity);
        try (Cursor c = activity.getContentResolver().query(ChatContract.CONTENT_URI, null, "title=?",
                new String[] {String.valueOf("chatgpt_history".hashCode())}, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The note column holds JSON, whose gt must be 1 and whose k must end in .wav.
            JSONObject kept = new JSONObject(c.getString(c.getColumnIndex("note")));
            assertEquals(1, kept.getInt("gt"));
            assertTrue(kept.getString("k").endsWith(".wav"));
        }
        // getTodayCount for these arguments records the one reply from today.
        assertEquals("counted in rxs", 1, ZenraRiaHelper.getTodayCount(activity, 1, 0));
    }

    @Test
    public void freePromptRepliesEndAtTheDailyLimit() throws Exception {
        // With the first limit at 1, the praise uses up the free replies, so the tap on the second
        // cell is turned away with the VIP offer.
        MateEndpoints.of(ZenraRiaActivityTest.server).setLimits(1, 15, 5);
        ZenraRiaActivity activity = openGrid("tok-prompt-limit");
        praise(activity);
        tap(activity, 1);
        assertTrue(SignedInUser.await(() -> activity.getSupportFragmentManager().findFragmentByTag("VipDlg") != null));
        assertEquals(activity.getString(live.alohanow.zenraria.R.string.voice_mate_daily_limit_reached),
                ShadowToast.getTextOfLatestToast());
        // Still one kept row, so no reply was requested for the second cell.
        assertEquals("nothing asked for", 1, keptReplies(activity));

        // VIP: no limit
        ChatHelper.setVipExpire(activity, System.currentTimeMillis() + 86_400_000L);
        // A VIP expiry one day ahead removes the limit, and the same tap now keeps a second reply.
        tap(activity, 1);
        assertTrue(SignedInUser.await(() -> keptReplies(activity) == 2));
        // Resets VIP here too, although signOut does not.
        ChatHelper.setVipExpire(activity, 0);
    }
}
