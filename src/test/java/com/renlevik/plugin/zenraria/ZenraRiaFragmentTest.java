/*
 * Exercises the mate's chat screen, opened from the grid's fifth cell. It covers sending text and
 * getting the reply, playing a reply's speech, the daily limits on replies and speech, copying a
 * reply and reporting the chat. The static helpers laidOut, openChat, messages, send and row are
 * reused by the other plug-in tests. Every row lookup goes through laidOut, which measures and
 * lays out the list by hand so that view holders exist. send waits until the chat holds the
 * expected row count and its last row has type 1. Reply limits and VIP state live on shared
 * objects, so signOut resets both after each test.
 */
package com.renlevik.plugin.zenraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.ChatHelper;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import live.alohanow.SignedInUser;
import stubserver.MateEndpoints;

/** Chatting with the mate (ZenraRiaFragment), opened from the prompt grid's custom cell. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpeedMediaPlayer.class)
public class ZenraRiaFragmentTest {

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
        Context ctx = RuntimeEnvironment.getApplication();
        ChatHelper.setVipExpire(ctx, 0);
        MateEndpoints.of(ZenraRiaActivityTest.server).setLimits(10, 15, 5);
        SignedInUser.forget(ctx);
    }

    /** Lays the list out so that its rows exist. */
    static RecyclerView laidOut(ZenraRiaActivity activity) {
        // android.R.id.list is the grid on the first screen and the message list in the chat, so
        // the prompt-grid tests use this helper too.
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Exact 480×4000 px specs leave room for every row these tests touch, so
        // findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The mate started for a new user, and its chat opened through the grid's custom cell. */
    static ZenraRiaActivity openChat(String token) throws Exception {
        // The config must be loaded before the tap, since the grid's cells depend on it.
        ZenraRiaActivity activity = ZenraRiaActivityTest.startMate(token).get();
        assertTrue("config loaded", SignedInUser.await(() -> ZenraRiaHelper.configLiveData.getValue() != null));
        // the custom cell (type 9) is the fifth
        laidOut(activity).findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ZenraRiaActivityTest.shown(activity) instanceof ZenraRiaFragment);
        return activity;
    }

    static ZenraRiaFragment.MessageAdapter messages(ZenraRiaActivity activity) {
        // The adapter is cast to the plug-in's own type to read its message list directly.
        return (ZenraRiaFragment.MessageAdapter) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
    }

    /** Types the text and taps send; waits for the rows the chat should then hold. */
    static void send(ZenraRiaActivity activity, String text, int rows) throws Exception {
        // Each exchange adds two rows, the user's message and then the reply; the wait passes only
        // when the newest row has type 1.
        EditText input = activity.findViewById(android.R.id.edit);
        input.setText(text);
        activity.findViewById(live.alohanow.voicemate.R.id.bt_action).performClick();
        assertTrue("chat holds " + rows, SignedInUser.await(() -> messages(activity).getItemCount() == rows
                && messages(activity).getMessages().get(rows - 1).type == 1));
    }

    static ZenraRiaFragment.MessageViewHolder row(ZenraRiaActivity activity, int position) {
        // The list is laid out again on every call, so rows added since the last layout can be
        // found.
        return (ZenraRiaFragment.MessageViewHolder) laidOut(activity).findViewHolderForAdapterPosition(position);
    }

    @Test
    public void textGetsTheMatesReplyAndItsSpeechPlays() throws Exception {
        // The user's row has type 6, the reply equals the sent words, and the input is cleared
        // after sending.
        ZenraRiaActivity activity = openChat("tok-chat");
        send(activity, "Hello mate", 2);
        List<ZenraRiaFragment.ChatMessage> chat = messages(activity).getMessages();
        assertEquals("Hello mate", chat.get(0).content);
        assertEquals(6, chat.get(0).type);
        assertEquals("the stand-in repeats the words", "Hello mate", chat.get(1).content);
        assertEquals("", ((EditText) activity.findViewById(android.R.id.edit)).getText().toString());

        // a tap on the reply's voice icon asks for its speech, stores the key and plays the sound
        row(activity, 1).voiceIcon.performClick();
        // A reply's key stays empty until its speech is asked for; after the tap the key ends in
        // .wav.
        assertTrue("speech key stored", SignedInUser.await(() -> messages(activity).getMessages().size() == 2
                && messages(activity).getMessages().get(1).key.endsWith(".wav")));
        assertTrue("sound played", SignedInUser.await(() -> ShadowSpeedMediaPlayer.started.size() == 1));
        // ShadowSpeedMediaPlayer records the speed set before start; a speed of 1.0 means normal
        // playback.
        assertEquals(1.0f, ShadowSpeedMediaPlayer.speeds.get(0), 0.001f);
        // One second passes the 200 ms length set by freshPlayer, so completion fires and the
        // voice icon stops animating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("played to the end", row(activity, 1).voiceIcon.getDrawable() instanceof AnimationDrawable);

        // the history comes back when the chat opens again
        activity.getSupportFragmentManager().popBackStackImmediate();
        // After going back to the grid, the same fifth cell reopens the chat, and the stored
        // history reloads both rows.
        laidOut(activity).findViewHolderForAdapterPosition(4).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SignedInUser.await(() -> messages(activity).getItemCount() == 2));
    }

    @Test
    public void freeRepliesAndSpeechAreCountedPerDay() throws Exception {
        // the default mate (mode 1) allows l2 free replies a day
        MateEndpoints.of(ZenraRiaActivityTest.server).setLimits(10, 15, 2);
        // With the third limit at 2, two sends are free and the third is turned away.
        ZenraRiaActivity activity = openChat("tok-quota");
        // Each free send adds two rows: 2 after the first, 4 after the second.
        send(activity, "one", 2);
        send(activity, "two", 4);
        EditText input = activity.findViewById(android.R.id.edit);
        input.setText("three");
        activity.findViewById(live.alohanow.voicemate.R.id.bt_action).performClick();
        assertTrue(SignedInUser.await(() -> activity.getSupportFragmentManager().findFragmentByTag("VipDlg") != null));
        assertEquals(activity.getString(live.alohanow.zenraria.R.string.voice_mate_daily_limit_reached),
                ShadowToast.getTextOfLatestToast());
        // The chat keeps its 4 rows and the input keeps "three", so nothing was sent and the field
        // was not cleared.
        assertEquals("nothing sent", 4, messages(activity).getItemCount());
        assertEquals("three", input.getText().toString());
        // getTodayCount for these arguments records the two free replies.
        assertEquals("counted in rxs", 2, ZenraRiaHelper.getTodayCount(activity, 9, 1));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VipDlg")).dismissNow();

        // one free speech a day
        row(activity, 1).voiceIcon.performClick();
        // The first speech request of the day is served, and its key ends in .wav.
        assertTrue(SignedInUser.await(() -> messages(activity).getMessages().get(1).key.endsWith(".wav")));
        row(activity, 3).voiceIcon.performClick();
        // The second request is refused before anything is asked, so the reply's key is still
        // empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(live.alohanow.R.string.error_daily_limit_reached), ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        assertEquals("no speech asked for", "", messages(activity).getMessages().get(3).key);

        // the first reply's sound plays to its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void copyIsForVipAndTheChatCanBeReported() throws Exception {
        ZenraRiaActivity activity = openChat("tok-copy");
        send(activity, "Tell me a joke", 2);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);

        // A long press opens an AlertDialog list; item 0 is copy.
        row(activity, 1).itemView.performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("not VIP: the VIP offer instead", activity.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        // For a non-VIP user the VIP offer is shown instead, and nothing reaches the clipboard.
        assertFalse(clipboard.hasPrimaryClip());

        // A VIP expiry one day ahead makes the same long-press copy work.
        ChatHelper.setVipExpire(activity, System.currentTimeMillis() + 86_400_000L);
        row(activity, 1).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The copied text is the reply row's content, which here reads as the sent words.
        assertEquals("Tell me a joke", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // "more" → report: the chat goes to the server
        shadowOf(activity).clickMenuItem(1);
        // Menu item 1 opens a popup; its text2 view sends the report.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(android.R.id.text2).performClick();
        // The report is sent asynchronously, so the test waits until the server has recorded
        // exactly one.
        assertTrue(SignedInUser.await(() -> MateEndpoints.of(ZenraRiaActivityTest.server).reports().size() == 1));
        Map<String, Object> report = MateEndpoints.of(ZenraRiaActivityTest.server).reports().get(0);
        // The report's d value is a JSON array with the two messages in order: the user's message,
        // then the assistant's reply.
        JSONArray sent = new JSONArray((String) report.get("d"));
        assertEquals(2, sent.length());
        assertEquals("user", sent.getJSONObject(0).getString("role"));
        assertEquals("assistant", sent.getJSONObject(1).getString("role"));
        assertEquals("Tell me a joke", sent.getJSONObject(1).getString("content"));
    }
}
