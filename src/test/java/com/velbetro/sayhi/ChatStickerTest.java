package com.velbetro.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import app.billing.ActivityNavigator;
import app.dialog2.SmileyManager;
import app.effect.UserProfile;
import com.velbetro.sayhi.viewhelper.ExploreAnimListActivity;
import com.velbetro.sayhi.viewhelper.SmileyPanel;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;
import com.velbetro.sayhi.viewhelper.TenorGifViewActivity;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import provider.ChatContract;
import stubserver.StubServer;

/**
 * The smiley panel of a chat: smileys go into the text, stamps of an animation pack and GIFs found
 * through the GIF service are sent and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatStickerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private ActivityController<ChatActivity> chatController;

    /**
     * View models made by AndroidViewModelFactory.getInstance (the smiley panel's) get the
     * application the factory was first made with; in one process that is the only one, but each
     * test has its own: the factory is made again for this test's application.
     */
    @Before
    public void freshViewModelFactory() throws Exception {
        java.lang.reflect.Field f = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        f.setAccessible(true);
        f.set(null, null);
    }
    private String me;
    private String friend;

    @After
    public void signOut() {
        if (chatController != null) {
            chatController.pause().stop().destroy();
        }
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private ChatActivity openChat(String name) throws Exception {
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, 0);
        MainActivity main = SignedInUser.mainPage(name);
        friend = server.addUser("4:tok-f-" + name, "F" + name, 0, 0);
        UserProfile f = new UserProfile(friend, "F" + name, 0);
        ChatHelper.saveUser(main.getContentResolver(), f);
        ChatHelper.saveChatSummary(main, f, 0, System.currentTimeMillis());
        ActivityNavigator.openChat(main, f);
        chatController = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return chatController.get();
    }

    /** Lays the screen out at a phone's size, as its window would. */
    public static void layOut(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
    }

    /** The grid of the smiley panel's current page, laid out, or null when there is none yet. */
    static RecyclerView currentGrid(ChatActivity chat) {
        layOut(chat);
        ViewPager2 pager = chat.findViewById(R.id.tmp5).findViewById(R.id.pager);
        if (pager == null || pager.getVisibility() != View.VISIBLE) {
            return null;
        }
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        RecyclerView.ViewHolder page = pages.findViewHolderForAdapterPosition(pager.getCurrentItem());
        if (page == null) {
            return null;
        }
        RecyclerView grid = (RecyclerView) page.itemView;
        layOut(chat);
        return grid;
    }

    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void smileyGoesIntoTheTextAndStampOfAPackIsSent() throws Exception {
        // the pack "cat" on the animation server: its index and the stamps' previews
        String base = "/anim/com.renlevik.plugin.cat/";
        server.putFile(base + "animations.json", ("{\"AnimationSets\":{\"Animation\":["
                + "{\"name\":\"cat_wave\",\"frames\":2},{\"name\":\"cat_sleep\",\"frames\":1}]}}")
                .getBytes(StandardCharsets.UTF_8));
        server.putFile("/cat/scale/cat_sleep", png());
        ChatActivity chat = openChat("Sam");
        // the smiley button opens the panel on the emoji pages: 27 smileys and the delete key
        chat.findViewById(android.R.id.custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("emoji page shown", SignedInUser.await(() -> currentGrid(chat) != null));
        RecyclerView grid = currentGrid(chat);
        assertEquals(28, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String smiley = SmileyManager.getInstance(chat.getApplication()).getSmileyText(2);
        EditText input = chat.findViewById(R.id.et);
        assertEquals(smiley, input.getText().toString());
        chat.findViewById(R.id.bt_video_or_send).performClick();
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        assertEquals(smiley, server.pendingRecords(friend).get(0).getString("d"));

        // the "add" tab (last) opens the pack browser; the pack chosen there becomes a tab
        RecyclerView tabs = chat.findViewById(R.id.smiley_list);
        tabs.findViewHolderForAdapterPosition(tabs.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult explore = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ExploreAnimListActivity.class.getName(), explore.intent.getComponent().getClassName());
        assertEquals(1514, explore.requestCode);
        shadowOf(chat).receiveResult(explore.intent, Activity.RESULT_OK,
                new Intent().putExtra("live.aha.dt", "com.renlevik.plugin.cat"));
        assertTrue("pack's stamps shown", SignedInUser.await(() -> currentGrid(chat) != null
                && currentGrid(chat).getAdapter().getItemCount() == 2));

        // a stamp tapped is sent as a message and shown as a stamp row
        currentGrid(chat).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("stamp sent", SignedInUser.await(() -> server.pendingRecords(friend).size() == 2));
        JSONObject record = server.pendingRecords(friend).get(1);
        assertEquals("W://STAMP_cat_sleep", record.getString("d"));
        assertEquals(me, record.getString("f"));
        assertTrue("stored", SignedInUser.await(() -> {
            try (Cursor c = chat.getContentResolver().query(ChatContract.CONTENT_URI.buildUpon().appendPath("title")
                    .appendPath("" + friend.hashCode()).build(), ChatActivity.HISTORY_PROJECTION, null, null, null)) {
                return c.moveToLast() && c.getString(1).equals("W://STAMP_cat_sleep") && c.getShort(2) == 6;
            }
        }));
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue("both rows", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));
        assertEquals(0, list.getAdapter().getItemViewType(1));
        // its preview, fetched from the animation server, is the row's picture
        assertTrue("preview shown", SignedInUser.await(() -> {
            layOut(chat);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
            return row != null && row.itemView.findViewById(android.R.id.text1).getBackground() instanceof BitmapDrawable;
        }));

        // the stamp chosen as favourite in its menu: first in the recent stamps
        ChatActionsTest.choose(ChatActionsTest.messageMenu(chat, 1), 1);
        assertTrue("favourite", SignedInUser.await(() -> chat.getSharedPreferences("smIEs", 0)
                .getString("recnt", "").startsWith("cat_sleep")));
        // the panel's stored lists loaded again, as on a new start: the pack's tab stays
        SmileyPanel.SmileyViewModel.getTabItems().setValue(new java.util.ArrayList<>());
        new SmileyPanel.SmileyViewModel(chat.getApplication());
        assertTrue("tab kept", SignedInUser.await(() -> SmileyPanel.SmileyViewModel.getTabItems().getValue() != null
                && SmileyPanel.SmileyViewModel.getTabItems().getValue().contains("cat")));
    }

    /** A GIF of one pixel. */
    static final byte[] GIF = {0x47, 0x49, 0x46, 0x38, 0x39, 0x61, 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0x21, (byte) 0xf9, 4, 1, 0, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0,
            1, 0, 0, 2, 2, 0x44, 1, 0, 0x3b};

    /** The grid of GIFs the panel's GIF area shows, laid out, or null. */
    private static RecyclerView gifGrid(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof TenorGifHelper.GifAdapter) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = gifGrid(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void gifFoundThroughTheGifServiceIsSentAndShown() throws Exception {
        server.putFile("/media/dancing-cat.gif", GIF);
        ChatActivity chat = openChat("Gil");
        chat.findViewById(android.R.id.custom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        layOut(chat);
        // the GIF tab (second) shows the trending GIFs
        RecyclerView tabs = chat.findViewById(R.id.smiley_list);
        tabs.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue("GIFs shown", SignedInUser.await(() -> {
            layOut(chat);
            RecyclerView grid = gifGrid(chat.findViewById(R.id.tmp5));
            return grid != null && grid.getAdapter().getItemCount() == 1;
        }));
        RecyclerView grid = gifGrid(chat.findViewById(R.id.tmp5));
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        String url = "https://g.tenor.com/media/dancing-cat.gif";
        assertTrue("sent", SignedInUser.await(() -> !server.pendingRecords(friend).isEmpty()));
        assertEquals("T://" + url, server.pendingRecords(friend).get(0).getString("d"));
        RecyclerView list = chat.findViewById(android.R.id.list);
        assertTrue("shown", SignedInUser.await(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(21, list.getAdapter().getItemViewType(0));

        // tapping it opens the GIF viewer on it
        layOut(chat);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult viewer = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(TenorGifViewActivity.class.getName(), viewer.intent.getComponent().getClassName());
        assertEquals(url, viewer.intent.getStringExtra("live.aha.dt"));
    }
}
