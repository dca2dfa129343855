/*
 * Checks two screens reached from the own profile. Received gifts are listed after the stub server
 * records two gifts from Bob to Alice. The help page is reached through settings, the About
 * preference and its help button. openMyProfile signs Alice in, keeps her id and the main page in
 * fields, and builds the profile from the intent the header tap started. Each later screen is
 * built from the intent the previous one started, so the chain follows the app's own navigation.
 */
package com.velbetro.sayhi.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SettingsNewActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import live.alohanow.AboutActivity;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.ProfileEndpoints;
import stubserver.StubServer;

/** Received gifts and the help pages, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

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
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * Set by openMyProfile; me receives the gifts.
     */
    private String me;
    private MainActivity main;

    private MyProfileActivity openMyProfile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        me = SignedInUser.create(ctx, server, "Alice", "tok-alice", "pwd-alice", 500);
        main = SignedInUser.mainPage("Alice");
        main.findViewById(R.id.head_line).performClick();
        return Robolectric.buildActivity(MyProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void receivedGiftsAreListed() throws Exception {
        String bob = server.addUser("4:tok-bob", "Bob", 0, 0);
        MyProfileActivity p = openMyProfile();
        // The gifts are recorded after the profile opens but before the gifts screen is built, so
        // that screen must pick them up.
        ProfileEndpoints.gift(server, bob, me, "g-st_1");
        ProfileEndpoints.gift(server, bob, me, "g-st_2");
        p.findViewById(R.id.bt_gifts).performClick();
        ReceivedGiftsActivity gifts = Robolectric.buildActivity(ReceivedGiftsActivity.class,
                shadowOf(p).getNextStartedActivity()).setup().get();
        RecyclerView list = gifts.findViewById(android.R.id.list);
        // The count is awaited because the list is not filled synchronously during setup.
        assertTrue("listed", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));
    }

    @Test
    public void aboutOpensTheHelpPage() throws Exception {
        MyProfileActivity p = openMyProfile();
        shadowOf(p).clickMenuItem(R.id.menu_settings);
        // Settings is started for a result from the profile, so its intent is taken from the
        // for-result queue.
        SettingsNewActivity settings = Robolectric.buildActivity(SettingsNewActivity.class,
                shadowOf(p).getNextStartedActivityForResult().intent).setup().get();
        // The preference fragment is found by type among the attached fragments; get throws if
        // none is attached.
        PreferenceFragmentCompat prefs = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PreferenceFragmentCompat).findFirst().get();
        prefs.findPreference("pre_about").performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.bt_help).performClick();
        Intent help = shadowOf(about).getNextStartedActivity();
        assertEquals(SafetyTipsActivity.class.getName(), help.getComponent().getClassName());
        SafetyTipsActivity page = Robolectric.buildActivity(SafetyTipsActivity.class, help).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The help page must load the address passed in the live.aha.dt extra with a lan query
        // parameter appended.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(help.getStringExtra("live.aha.dt") + "?lan="));
    }
}
