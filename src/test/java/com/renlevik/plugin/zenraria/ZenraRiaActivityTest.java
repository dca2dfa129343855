/*
 * Drives the voice mate plug-in the way the host app launches it, under Robolectric. A user is
 * created on a StubServer shared by the class, MainActivity is built and waited on until its
 * relogin shows the name, and the intent started by ChatHelper.openPluginOrMarket is resolved and
 * used to build ZenraRiaActivity. The static helpers here (startServer, stopServer, freshPlayer,
 * startMate, close, shown) are also called by the other plug-in test classes, so they all share
 * the server and last-controller fields. configLiveData is static state that outlives one test, so
 * it is cleared before each test and every started screen is destroyed after each one.
 */
package com.renlevik.plugin.zenraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ChatHelper;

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
import org.robolectric.shadows.ShadowToast;

import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.MateEndpoints;
import stubserver.StubServer;

/** The voice mate plug-in, started as the main app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ZenraRiaActivityTest {

    /**
     * Set by startServer and closed by stopServer; each plug-in test class calls both from its own
     * class hooks, so the field holds the server of whichever class is running.
     */
    static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    @Before
    public void noConfigYet() {
        // A config left by an earlier test would make every "config loaded" wait pass at once,
        // before this test's config arrives.
        ZenraRiaHelper.configLiveData.setValue(null);
    }

    /** No config yet, no sounds played, and the host's media player plays every sound it is handed for 200 ms. */
    static void freshPlayer() {
        ZenraRiaHelper.configLiveData.setValue(null);
        ShadowSpeedMediaPlayer.started.clear();
        ShadowSpeedMediaPlayer.speeds.clear();
        // Every data source reports a length of 200 ms, so a started sound completes once the main
        // looper is idled past that; the cleared lists let later checks such as started.size() ==
        // 1 count only this test's sounds.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /** The last mate started: closed after each test, so that no old screen observes the config. */
    static ActivityController<ZenraRiaActivity> last;
    /**
     * Kept so that close() can destroy the host's main screen as well as the plug-in.
     */
    private static ActivityController<MainActivity> lastMain;

    @After
    public void signOut() {
        // Screens are destroyed before the user is forgotten, so nothing still running reads a
        // signed-out user.
        close();
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    static void close() {
        if (last != null) {
            // Driving pause, stop and destroy in order ends lifecycle-bound work the way a real
            // exit would.
            last.pause().stop().destroy();
            last = null;
        }
        if (lastMain != null) {
            lastMain.pause().stop().destroy();
            lastMain = null;
        }
        // the next test has new folders: Glide starts again with its cache there
        Glide.tearDown();
    }

    /**
     * A new user signed in on the main page; the mate opened through the main app's plug-in route
     * (ChatHelper.openPluginOrMarket with the plug-in's package name) and its config loaded.
     */
    static ActivityController<ZenraRiaActivity> startMate(String token) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Each test passes its own token, so every test signs up a separate Alice on the shared
        // server.
        SignedInUser.create(ctx, server, "Alice", token, "pwd", 0);
        lastMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = lastMain.get();
        TextView nameView = main.findViewById(R.id.tv_name);
        // setup() returns before the relogin has finished; await polls until the header shows the
        // name.
        assertTrue("relogin finished", SignedInUser.await(() -> "Alice".contentEquals(nameView.getText())));

        ChatHelper.openPluginOrMarket(main, "com.renlevik.plugin.zenraria");
        // The plug-in intent is taken from the for-result queue, and the plain started-activity
        // queue is drained too, so later getNextStartedActivity checks see only what the plug-in
        // itself starts.
        Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).getNextStartedActivity();
        // Resolving through the package manager checks that the manifest routes the plug-in's
        // package to ZenraRiaActivity; setClassName then makes the intent explicit for
        // buildActivity.
        ResolveInfo target = ctx.getPackageManager().resolveActivity(open, 0);
        assertEquals(ZenraRiaActivity.class.getName(), target.activityInfo.name);
        open.setClassName(ctx, target.activityInfo.name);
        last = Robolectric.buildActivity(ZenraRiaActivity.class, open).setup();
        return last;
    }

    /** The shown fragment in the activity's container. */
    static Fragment shown(ZenraRiaActivity activity) {
        // The container id comes from the voicemate R class, not the host's.
        return activity.getSupportFragmentManager().findFragmentById(live.alohanow.voicemate.R.id.container);
    }

    @Test
    public void newUserOpensThePromptGrid() throws Exception {
        ZenraRiaActivity activity = startMate("tok-grid").get();
        assertTrue("config loaded", SignedInUser.await(() -> ZenraRiaHelper.configLiveData.getValue() != null));
        assertTrue(shown(activity) instanceof ZenraRiaFragment2);
        assertEquals("Mia", ZenraRiaHelper.configLiveData.getValue().second.getDisplayName(activity));
        RecyclerView grid = activity.findViewById(android.R.id.list);
        // The grid has 9 prompt cells; the fifth is the custom cell that ZenraRiaFragmentTest
        // opens.
        assertEquals(9, grid.getAdapter().getItemCount());
    }

    @Test
    public void aVipOnlyMateClosesForOthers() throws Exception {
        // The server is set to report a VIP-only mate; finally restores access 1, so later tests
        // on the shared server are not affected.
        MateEndpoints.of(server).setAccess(2);
        try {
            ZenraRiaActivity activity = startMate("tok-vip-only").get();
            assertTrue("closed", SignedInUser.await(activity::isFinishing));
            assertEquals(activity.getString(R.string.vip_only), ShadowToast.getTextOfLatestToast());
            // A refused mate never publishes its config, so it stays null.
            assertEquals(null, ZenraRiaHelper.configLiveData.getValue());
        } finally {
            MateEndpoints.of(server).setAccess(1);
        }
    }
}
