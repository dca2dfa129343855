/*
 * Robolectric tests of the main page's region and language pickers against a StubServer. signIn
 * creates a user with a given point balance and country "US". pick opens a picker dialog, lays its
 * list out at a fixed size so that rows exist, and clicks the row with the given text. A region
 * pick without an active unlock shows a prompt that either spends 700 points or, when the app or
 * the server holds fewer than 700, leads to BuyPointsActivity. @After clears the saved region and
 * signs out.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.points.BuyPointsActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.chatutil.SessionPrefs;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** The main page's region picker (other regions for a day, for 700 points) and match language. */
@RunWith(RobolectricTestRunner.class)
public class RegionPickerTest {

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
     * Server id of the user signed in by the current test.
     */
    private String me;

    @After
    public void signOut() {
        // The region is reset as well, so a region picked in one test does not carry into the
        // next.
        SessionPrefs.setRegion(null);
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    private MainActivity signIn(String name, int points) throws Exception {
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        server.setCountry(me, "US");
        MainActivity main = SignedInUser.mainPage(name);
        return main;
    }

    /**
     * Depth-first search for the first RecyclerView in a view tree; returns null when there is
     * none.
     */
    private static RecyclerView listIn(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = listIn(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the picker with this button and taps the row showing this text. */
    private static void pick(MainActivity main, int button, String text) {
        main.findViewById(button).performClick();
        // Runs queued main-thread work so the dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // A RecyclerView creates child rows only after measure and layout, and a row that is not
        // laid out is not a child and cannot be found, so the 8000 px height gives room for many
        // rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is cast to TextView, so any other kind of child makes the cast fail.
            TextView row = (TextView) list.getChildAt(i);
            if (text.contentEquals(row.getText())) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no laid-out row shows the text.
        throw new AssertionError("no row " + text);
    }

    private static Dialog pointsPrompt(MainActivity main) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The prompt's message names the 700-point price.
        assertTrue(d.isShowing());
        assertEquals(main.getString(R.string.unlock_all_regions_with_points, "700"),
                ((TextView) d.findViewById(R.id.message)).getText().toString());
        return d;
    }

    @Test
    public void regionsAreUnlockedWithPointsForADay() throws Exception {
        MainActivity main = signIn("Cid", 800);
        pick(main, R.id.bt_region, main.getString(R.string.region_Brazil));
        Dialog d = pointsPrompt(main);
        TextView ok = d.findViewById(R.id.bt_action);
        assertEquals(main.getString(R.string.ok), ok.getText().toString());
        ok.performClick();
        assertTrue("unlocked", SignedInUser.await(() -> !d.isShowing()));
        assertEquals("region_Brazil", SessionPrefs.getRegion(main));
        // 800 minus 700 leaves 100, both on the server and in the session.
        assertEquals(100, server.points(me));
        assertEquals(100, AccountSession.getPoints());
        assertEquals(server.flags(me), AccountSession.userFlags);
        // The flags shifted right by 9 give a time in seconds; multiplied by 1000 it must still
        // lie ahead of now, so the unlock has not expired.
        assertTrue((server.flags(me) >> 9) * 1000 > System.currentTimeMillis());

        // while the unlock lasts another region costs nothing
        pick(main, R.id.bt_region, main.getString(R.string.region_Oceania));
        assertEquals("region_Oceania", SessionPrefs.getRegion(main));
        // Still 100, because the second pick spent nothing.
        assertEquals(100, server.points(me));
    }

    @Test
    public void withFewerThan700PointsThePickerOffersToBuy() throws Exception {
        MainActivity main = signIn("Dot", 699);
        pick(main, R.id.bt_region, main.getString(R.string.region_Africa));
        Dialog d = pointsPrompt(main);
        // With too few points, the prompt hides its cancel button.
        assertEquals(View.GONE, d.findViewById(R.id.bt_cancel).getVisibility());
        TextView buy = d.findViewById(R.id.bt_action);
        assertEquals(main.getString(R.string.buy_points), buy.getText().toString());
        buy.performClick();
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Nothing is spent, and the region stays as it was.
        assertEquals(699, server.points(me));
        assertNotEquals("region_Africa", SessionPrefs.getRegion(main));
    }

    @Test
    public void whenTheServerHoldsTooFewPointsItRefusesAndBuyingOpens() throws Exception {
        MainActivity main = signIn("Fay", 800);
        // spent elsewhere since the app last heard
        server.setPoints(me, 100);
        // The session still holds 800, so the prompt's action attempts the unlock and the server
        // refuses it.
        pick(main, R.id.bt_region, main.getString(R.string.region_Africa));
        Dialog d = pointsPrompt(main);
        d.findViewById(R.id.bt_action).performClick();
        assertTrue("refused", SignedInUser.await(() -> !d.isShowing()));
        // A refusal shows the not-enough-points toast and opens the buying screen.
        assertEquals(main.getString(R.string.title_not_enough_points), ShadowToast.getTextOfLatestToast());
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(100, server.points(me));
        assertNotEquals("region_Africa", SessionPrefs.getRegion(main));
    }

    @Test
    public void theMatchLanguageIsKept() throws Exception {
        MainActivity main = signIn("Eve", 0);
        // The German name of German, matched against the row text.
        String german = new java.util.Locale("de").getDisplayLanguage(new java.util.Locale("de"));
        pick(main, R.id.bt_language, german);
        assertEquals("de", SessionPrefs.getMatchLanguage(main));
        // Choosing a language starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
