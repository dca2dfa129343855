/*
 * Checks what a previously signed-in account sees when Tracking and MainActivity start: storage
 * folders, per-user table names, the header with name, points and likes, the match pager and the
 * three list tabs. A second test checks that back once warns and back twice finishes the page and
 * logs the account out. One StubServer serves every test of the class; startSignedIn creates the
 * account on it, stores its id in me and opens the main page, and each test signs out afterwards.
 * pageFragment reads a tab's fragment through the pager's adapter.
 */
package live.alohanow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.velbetro.sayhi.AccountSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.chatutil.ServerUrls;
import fragments.BuddyListFragment;
import fragments.HistoryFragment;
import fragments.HotListFragment;
import live.alohanow.provider.BlockProvider;
import live.alohanow.provider.ChatProvider;
import stubserver.StubServer;

/** The start: Tracking and MainActivity with its main page, for an account signed in before. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Started once for the class and closed after its last test.
     */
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
     * The id of the account the last startSignedIn created; the table names are checked against
     * it.
     */
    private static String me;

    private static MainActivity startSignedIn(String name, int points) throws Exception {
        // The token and password are built from the name, so each name gives its own account.
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        MainActivity a = SignedInUser.mainPage(name);
        return a;
    }

    @Test
    public void signedInUserSeesMainPageWithHeaderAndLists() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity a = startSignedIn("Alice", 120);

        // Tracking.onCreate: storage folders in the app's files dir, per-user tables after login
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath() + "/aloha/", ServerUrls.tempDir);
        assertEquals(ServerUrls.tempDir + "cache/", ServerUrls.localDir);
        // The block and chat tables are named with the user id appended, so each account has its
        // own tables.
        assertEquals("block" + me, BlockProvider.table);
        assertEquals("notes" + me, ChatProvider.table);

        // no sign-in screen, no lock: the main page itself
        assertFalse(a.isFinishing());
        // Nothing was started: no sign-in or lock screen stands in front of the page.
        assertNull(shadowOf(a).getNextStartedActivity());

        // header: the name and points the server gave at login, likes, no chest (no ad rewards)
        assertEquals("Alice", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("120", ((TextView) a.findViewById(R.id.tv_points)).getText().toString());
        assertEquals("0", ((TextView) a.findViewById(R.id.tv_likes)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.iv_chest).getVisibility());

        // the vertical match pager and the three list tabs: history, buddies, hot list
        assertNotNull(a.pager.getAdapter());
        // The activity's pager field is the view with id vp.
        assertEquals(a.pager, a.findViewById(R.id.vp));
        TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        ViewPager2 lists = a.findViewById(R.id.viewpager);
        assertEquals(3, tabs.getTabCount());
        assertTrue(pageFragment(a, 0) instanceof HistoryFragment);

        // Selecting a tab moves the list pager only after the main looper runs, which is why idle
        // comes before the checks.
        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, lists.getCurrentItem());
        Fragment hot = pageFragment(a, 2);
        assertTrue(hot instanceof HotListFragment);
        // The hot list fragment must be resumed once it is the current page.
        assertTrue(hot.isResumed());

        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pageFragment(a, 1) instanceof BuddyListFragment);
    }

    private static Fragment pageFragment(MainActivity a, int position) {
        ViewPager2 lists = a.findViewById(R.id.viewpager);
        // Reads the fragment for a position from MainPagerAdapter, the adapter of the list pager.
        return ((social.MainPagerAdapter) lists.getAdapter()).getFragment(position);
    }

    @Test
    public void backOnceWarnsBackTwiceQuitsAndLogsOut() throws Exception {
        MainActivity a = startSignedIn("Bob", 0);
        assertTrue(AccountSession.isLoggedIn());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // The first back is consumed with a toast and leaves the page open; the second, right
        // after it, finishes the page and ends the session.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(a.isFinishing());
        assertFalse(AccountSession.isLoggedIn());
    }
}
