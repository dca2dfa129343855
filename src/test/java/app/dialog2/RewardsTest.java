/*
 * Robolectric tests of the main page's rewards prompts against a StubServer, each signing in a
 * user with 0 points. loggedIn sends the "aha.lacd" broadcast with "live.aha.dt" set to 0 and then
 * drains the main looper. rewardsHint returns a shown RewardsHintDialog that is still showing, or
 * null. The first test also checks that "don't show" stores 1 under "rReward" in the "rxs"
 * preferences. The second test sends "live.aha.emsg" with the code 120 and expects a
 * NotEnoughPointsDialog.
 */
package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velbetro.sayhi.chatroom.CrystalActivity;
import com.velbetro.sayhi.points.BuyPointsActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.callbacks2.RewardedAdLoader;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/**
 * Rewarded ads never load here (Pangle and AdMob stand-ins), so the main page's chest stays
 * hidden; the rewards hint after login and the not-enough-points dialog lead to crystals and
 * buying points.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest {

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

    private MainActivity signIn(String name) throws Exception {
        SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, 0);
        MainActivity main = SignedInUser.mainPage(name);
        return main;
    }

    private static void loggedIn() {
        // setPackage limits delivery to the app's own package, and idling the looper lets the
        // receivers run before the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("aha.lacd").putExtra("live.aha.dt", 0).setPackage("live.alohanow"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RewardsHintDialog rewardsHint() {
        RewardsHintDialog hint = null;
        // The loop runs over every shown dialog and keeps the last match, so a later hint wins
        // over an earlier one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof RewardsHintDialog && d.isShowing()) {
                hint = (RewardsHintDialog) d;
            }
        }
        return hint;
    }

    @Test
    public void noAdLoadsAndTheRewardsHintCanBeTurnedOff() throws Exception {
        MainActivity main = signIn("Gus");
        // Real time passes so background work can post to the main looper, which is then drained.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(RewardedAdLoader.usePagAds);
        assertNotEquals(View.VISIBLE, main.findViewById(R.id.iv_chest).getVisibility());

        // the login's broadcast (here it may come before the page listens, and is then sent
        // again): the hint shows for gender 1 until "don't show" keeps it away
        if (rewardsHint() == null) {
            loggedIn();
        }
        RewardsHintDialog hint = rewardsHint();
        assertTrue("hint shown", hint != null);
        // button2 dismisses the hint and records the choice in preferences.
        hint.findViewById(android.R.id.button2).performClick();
        assertFalse(hint.isShowing());
        assertEquals(1, main.getSharedPreferences("rxs", 0).getInt("rReward", -1));
        loggedIn();
        // With the choice stored, a further login broadcast shows no hint.
        assertTrue(rewardsHint() == null);

        // its other button opens the crystals
        new RewardsHintDialog(main).show();
        // button1 of a freshly shown hint starts CrystalActivity.
        rewardsHint().findViewById(android.R.id.button1).performClick();
        assertEquals(CrystalActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tooFewPointsOffersToBuy() throws Exception {
        MainActivity main = signIn("Hal");
        // the server answered 120 to something the user did
        main.sendBroadcast(new Intent("live.aha.emsg").putExtra("live.aha.dt", 120).setPackage("live.alohanow"));
        // Idling lets the broadcast be received and the dialog be shown before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof NotEnoughPointsDialog && d.isShowing());
        assertEquals(main.getString(R.string.fever_ask_to_add_points), ((TextView) d.findViewById(android.R.id.text1)).getText().toString());
        // button1 closes the dialog and starts BuyPointsActivity.
        d.findViewById(android.R.id.button1).performClick();
        assertFalse(d.isShowing());
        assertEquals(BuyPointsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
