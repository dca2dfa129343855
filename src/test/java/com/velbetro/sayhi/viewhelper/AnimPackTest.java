/*
 * Robolectric tests for animation packs and the GIF viewer, against a stub server that putPack and
 * putFile fill with pack files. The first test chooses the first pack in the browser, checks its
 * downloaded frame on disk, then shares its animation from the pack list and inspects the GIF that
 * is written. The second test downloads a pack through its list screen, shows one animation by its
 * "<pack>_<name>" template, and waits for the screen to close after it plays. The third test opens
 * the GIF viewer for a served file, marks it as a favourite, and confirms a delete, which returns
 * the message time. png, layOut and gifFrames give the fixed bytes, the laid-out lists and the
 * frame counts that the tests compare.
 */
package com.velbetro.sayhi.viewhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.graphics.drawable.AnimationDrawable;

import com.velbetro.sayhi.AnimShowActivity;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/**
 * Animation packs (chosen in the pack browser, downloaded, an animation shared as a GIF, one shown
 * full screen) and the full-screen GIF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class AnimPackTest {

    /**
     * Started once for the class; every test puts its own files on it.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    /** FileProvider keeps the folders of the first app it served; each test has its own. */
    @Before
    public void forgetSharedFolders() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    /**
     * A 4x4 bitmap filled with one colour and encoded as PNG at quality 100. The same colour gives
     * the same bytes, so a downloaded frame can be compared byte for byte with png(Color.BLUE).
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Measures and lays the list out at exactly 480x1600 px. Without a layout pass the
     * RecyclerView binds no rows, and findViewHolderForAdapterPosition(0) would return null.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** The number of images in a GIF (one graphic control block each, as GifEncoder writes). */
    private static int gifFrames(byte[] gif) {
        // Scans every adjacent byte pair for 0x21 followed by 0xF9, the GIF graphic-control
        // introducer and label. A two-frame GIF from GifEncoder holds two such pairs, so the
        // result is 2.
        int n = 0;
        for (int i = 0; i + 1 < gif.length; i++) {
            if (gif[i] == 0x21 && gif[i + 1] == (byte) 0xf9) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void packChosenInTheBrowserIsLoadedAndItsAnimationSharedAsGif() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The download writes into these folders, so they are created first.
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        // the pack "Bob" (first in the catalogue) on the animation server
        putPack("Bob", "Bob_hi");

        // the browser as the smiley panel opens it; the pack chosen is loaded and handed back
        ExploreAnimListActivity explore = Robolectric.buildActivity(ExploreAnimListActivity.class,
                new Intent(app, ExploreAnimListActivity.class).putExtra("live.aha.dt", true)).setup().get();
        RecyclerView packs = explore.findViewById(android.R.id.list);
        // Waits until the catalogue adapter holds 37 entries, so the rows exist before the list is
        // laid out.
        assertTrue("catalogue shown", SignedInUser.await(() -> packs.getAdapter().getItemCount() == 37));
        layOut(packs);
        // Position 0 is the first pack in the catalogue, "Bob".
        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue("loaded", SignedInUser.await(explore::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(explore).getResultCode());
        // The chosen pack comes back under "live.aha.dt" as "com.renlevik.plugin." followed by the
        // pack name.
        assertEquals("com.renlevik.plugin.Bob", shadowOf(explore).getResultIntent().getStringExtra("live.aha.dt"));
        // Frame 1 was served as "Bob_hi_1.png" with blue pixels, and the same bytes have to appear
        // in the pack's local folder.
        assertArrayEquals(png(Color.BLUE), Files.readAllBytes(new File(new File(ServerUrls.localDir,
                "com.renlevik.plugin.Bob"), "Bob_hi_1.png").toPath()));

        // the pack's list; its animation shared: encoded as a GIF of its frames
        AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, new Intent(app, AnimListActivity.class)
                .putExtra("live.aha.dt", "com.renlevik.plugin.Bob").putExtra("live.aha.dt2", "Bob")).setup().get();
        // Both extras match what the browser returned: the full pack name and the short one.
        RecyclerView anims = list.findViewById(R.id.rv_anim);
        assertTrue("animations shown", SignedInUser.await(() ->
                anims.getAdapter() != null && anims.getAdapter().getItemCount() == 1));
        layOut(anims);
        // Tapping the row opens a menu dialog; the idle lets it show before ShadowDialog reads it.
        anims.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The share entry has to sit at index 3 in the menu's list, so the test checks the label
        // before it clicks there.
        assertEquals(list.getString(R.string.share), menu.getListView().getAdapter().getItem(3));
        menu.getListView().performItemClick(null, 3, 3);
        // The chooser is started only after encoding finishes, so the test waits for a started
        // activity before it takes it.
        assertTrue("shared", SignedInUser.await(() -> shadowOf(list).peekNextStartedActivity() != null));
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The GIF is written to the share directory under the MD5 hex of the animation name, with
        // ".gif" added.
        File gif = new File(AppUtils.getShareDirectory(list), AppUtils.md5Hex("Bob_hi") + ".gif");
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // The first six bytes have to be the GIF89a signature.
        assertEquals("GIF89a", new String(bytes, 0, 6, StandardCharsets.US_ASCII));
        // Two frames, matching "frames":2 in the pack's animations.json.
        assertEquals(2, gifFrames(bytes));
    }

    /** Puts a pack with one animation of 2 frames on the animation server. */
    private static void putPack(String pack, String animation) {
        // Every file of the pack is served under "/anim/com.renlevik.plugin.<pack>/".
        String base = "/anim/com.renlevik.plugin." + pack + "/";
        // The list names one animation with 2 frames and delays of 100 and 200 ms.
        server.putFile(base + "animations.json", ("{\"AnimationSets\":{\"Animation\":["
                + "{\"name\":\"" + animation + "\",\"frames\":2,\"delays\":[100,200]}]}}").getBytes(StandardCharsets.UTF_8));
        // The bare animation name serves a green image, which is different from both frames.
        server.putFile(base + animation, png(Color.GREEN));
        // Frame 0 is red and frame 1 is blue, so a stored frame shows which file it came from.
        server.putFile(base + animation + "_0.png", png(Color.RED));
        server.putFile(base + animation + "_1.png", png(Color.BLUE));
    }

    @Test
    public void animationNamedByItsTemplateIsShownAndTheScreenCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.ensureDirectory(ServerUrls.tempDir);
        AppUtils.ensureDirectory(ServerUrls.localDir);
        // Gives "duck_wave" its files, so that the template below can be resolved.
        putPack("duck", "wave");
        // the pack downloaded (as the pack list does), then shown by its template "<pack>_<name>"
        AnimListActivity list = Robolectric.buildActivity(AnimListActivity.class, new Intent(app, AnimListActivity.class)
                .putExtra("live.aha.dt", "com.renlevik.plugin.duck").putExtra("live.aha.dt2", "duck")).setup().get();
        RecyclerView anims = list.findViewById(R.id.rv_anim);
        // The show screen reads the downloaded pack, so the download has to finish first.
        assertTrue("loaded", SignedInUser.await(() -> anims.getAdapter() != null && anims.getAdapter().getItemCount() == 1));

        AnimShowActivity show = Robolectric.buildActivity(AnimShowActivity.class, new Intent(app, AnimShowActivity.class)
                .putExtra("android.intent.extra.TEMPLATE", "duck_wave")).setup().get();
        // Gives loading 300 ms of main-looper time before the background is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ImageView shown = show.findViewById(R.id.iv_anim_show);
        assertTrue("shown", SignedInUser.await(() -> shown.getBackground() instanceof AnimationDrawable));
        // Both frames listed in animations.json become frames of the drawable.
        assertEquals(2, ((AnimationDrawable) shown.getBackground()).getNumberOfFrames());
        // Two seconds is longer than the 100 + 200 ms of frame delays, so the screen has had time
        // to finish.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue("closed at the end", show.isFinishing());
    }

    @Test
    public void gifViewerKeepsAFavouriteAndDeletesTheMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server.putFile("/media/wave.gif", new byte[] {0x47, 0x49, 0x46, 0x38, 0x39, 0x61});
        String url = "https://g.tenor.com/media/wave.gif";
        // as a chat row opens it: the GIF's url and the message's time
        TenorGifViewActivity viewer = Robolectric.buildActivity(TenorGifViewActivity.class, new Intent(app,
                TenorGifViewActivity.class).putExtra("live.aha.dt", url).putExtra("live.aha.dt2", 77L)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View like = viewer.findViewById(R.id.bt_like);
        // the button acts once the viewer has the GIF's file and favourite state
        TenorGifHelper.TenorGifViewModel gif = new androidx.lifecycle.ViewModelProvider(viewer,
                new TenorGifHelper.TenorGifViewModel.ViewModelFactory(app, url)).get(TenorGifHelper.TenorGifViewModel.class);
        // The file is cached in cacheDir/gif under the MD5 hex of the url. Both the full 6 bytes
        // and a non-null state have to be present before the like button does anything.
        assertTrue("fetched", SignedInUser.await(() -> new File(new File(app.getCacheDir(), "gif"), AppUtils.md5Hex(url)).length() == 6
                && gif.getGifState().getValue() != null));
        like.performClick();
        // Favourites are stored in the "fav" string of the "tenorGif" preferences, which has to
        // contain the file name.
        assertTrue("favourite", SignedInUser.await(() -> app.getSharedPreferences("tenorGif", 0)
                .getString("fav", "").contains("wave.gif")));

        viewer.findViewById(R.id.bt_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete first asks for confirmation in a dialog; its bt_action button confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_action).performClick();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        // The default of -1 makes a missing extra fail the test, rather than pass as 0.
        assertEquals(77L, shadowOf(viewer).getResultIntent().getLongExtra("live.aha.dt", -1));
    }
}
