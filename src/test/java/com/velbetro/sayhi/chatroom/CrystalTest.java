/*
 * Checks the crystal screens with Robolectric against a stub server shared by the class. Each test
 * signs in a new user whose held and earned crystals are set on the server first. It then walks
 * screens by taking the next started intent and building that activity. List rows are read after
 * forcing a measure and layout, because Robolectric draws nothing by itself. The cash-out test
 * checks both refusals: one made in the app against the shown balance and one made by the server
 * against its own. The shop test covers redeeming, the updated balance, the history list and
 * editing a record's e-mail.
 */
package com.velbetro.sayhi.chatroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import chatroom.join.KeyCache;
import com.velbetro.sayhi.profile.MyProfileActivity;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import stubserver.StubServer;

/** Crystals held by the server: the balance, the cash-out to an e-mail and the redeem shop. */
@RunWith(RobolectricTestRunner.class)
public class CrystalTest {

    /**
     * One server for the whole class: balances, cash-out requests and redeem records set or read
     * through it persist across the tests.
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

    /**
     * Server-side id of the user signed in by `signIn`, used to read and set that user's crystals
     * and records.
     */
    private String me;

    @Before
    public void noCachedBalance() {
        // the balance cache is process-wide; each test has a new user
        KeyCache.instance = null;
    }

    /**
     * Runs after every test, including a failed one, so the forget call is never skipped.
     */
    @After
    public void signOut() {
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /**
     * The held and earned counts are set on the server after the user exists and before the main
     * page opens, so the first balance load already sees them.
     */
    private MainActivity signIn(String name, long crystals, long earned) throws Exception {
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, 0);
        server.setCrystals(me, crystals, earned);
        MainActivity main = SignedInUser.mainPage(name);
        return main;
    }

    /**
     * Consumes the next started intent, so calls must follow the order the screens were opened.
     * Draining the looper afterwards runs loads posted during setup.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent open = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), open.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * A `RecyclerView` binds no rows until it is measured and laid out, so it is given a fixed
     * 1080 by 1920 frame first. A position outside that frame has no view holder, and reading
     * `itemView` on it would throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void crystalsAreCashedOutToAnEmail() throws Exception {
        // Ada holds 1500 and has earned 4000; the two numbers land in different fields, which lets
        // each be checked apart.
        MainActivity main = signIn("Ada", 1500, 4000);
        main.findViewById(R.id.head_line).performClick();
        MyProfileActivity profile = next(main, MyProfileActivity.class);
        profile.findViewById(R.id.bt_crystals).performClick();
        CrystalActivity crystals = next(profile, CrystalActivity.class);
        TextView left = crystals.findViewById(R.id.tv_crystals_left);
        assertTrue("balance loaded", SignedInUser.await(() -> "1500".contentEquals(left.getText())));
        assertEquals("4000", ((TextView) crystals.findViewById(R.id.tv_crystals_total)).getText().toString());

        // the rules come first; agreeing to them opens the cash-out
        crystals.findViewById(R.id.bt_cash_out).performClick();
        CrystalRuleActivity rules = next(crystals, CrystalRuleActivity.class);
        rules.findViewById(R.id.bt_agree).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(rules).getResultCode());
        Intent toRules = shadowOf(crystals).getNextStartedActivityForResult().intent;
        shadowOf(crystals).receiveResult(toRules, Activity.RESULT_OK, null);
        CrystalCashoutActivity cashout = next(crystals, CrystalCashoutActivity.class);
        assertEquals("1500", ((TextView) cashout.findViewById(R.id.tv_crystals_left)).getText().toString());
        RecyclerView list = cashout.findViewById(R.id.list);
        // The server offers two cash-out options: 1000 in the first row and 5000 in the second.
        assertTrue("options loaded", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));

        // 5000 crystals is more than the user holds: refused before asking the server
        row(list, 1).performClick();
        assertEquals(cashout.getString(R.string.show_error_crystals_not_enough, "5000"), ShadowToast.getTextOfLatestToast());

        View first = row(list, 0);
        assertEquals("1000", ((TextView) first.findViewById(R.id.tv_crystals)).getText().toString());
        first.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et)).setText("Ada@Example.com ");
        d.findViewById(R.id.bt_action).performClick();
        String done = cashout.getString(R.string.action_succeed);
        assertTrue("cashed out", SignedInUser.await(() -> done.equals(ShadowToast.getTextOfLatestToast())));
        // The server deducts the option: 1500 minus 1000 leaves 500.
        assertEquals(500, server.crystals(me));
        // The last recorded request holds the user id under `h`, the option key under `k` and the
        // address under `em`.
        Map<String, Object> asked = server.cashouts().get(server.cashouts().size() - 1);
        assertEquals(me, asked.get("h"));
        assertEquals("c10", asked.get("k"));
        assertEquals("ada@example.com", asked.get("em"));

        // the app still shows 1500, the server holds 500: it refuses the next 1000
        row(list, 0).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("ada@example.com", ((EditText) again.findViewById(R.id.et)).getText().toString());
        again.findViewById(R.id.bt_action).performClick();
        String refused = cashout.getString(R.string.show_error_crystals_not_enough, "1000");
        // The server compares 1000 with its 500, refuses, and leaves the balance unchanged.
        assertTrue("refused", SignedInUser.await(() -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(500, server.crystals(me));
    }

    @Test
    public void crystalsAreRedeemedInTheShopAndShownInTheHistory() throws Exception {
        // Two shop items are added: one priced at 300, under the 1000 held, and one at 5000, above
        // it.
        MainActivity main = signIn("Bea", 1000, 1200);
        server.addRedeemItem(7, "Gift card", 300);
        server.addRedeemItem(8, "Phone", 5000);
        main.startActivity(new Intent(main, ShowExchangeActivity.class));
        ShowExchangeActivity shop = next(main, ShowExchangeActivity.class);
        TextView balance = shop.findViewById(R.id.tv_crystals);
        // The balance label is built from an HTML string resource, so the expected text is passed
        // through `Html.fromHtml` to compare as plain text.
        String held = android.text.Html.fromHtml(shop.getString(R.string.show_crystals_count, "1000")).toString();
        assertTrue("balance loaded", SignedInUser.await(() -> held.contentEquals(balance.getText())));
        RecyclerView list = shop.findViewById(R.id.list);
        assertTrue("items loaded", SignedInUser.await(() -> list.getAdapter().getItemCount() == 2));

        // more than the balance: refused before the e-mail is asked for
        row(list, 1).performClick();
        assertEquals(shop.getString(R.string.show_error_crystals_not_enough, "5000"), ShadowToast.getTextOfLatestToast());
        assertEquals(1000, server.crystals(me));

        View item = row(list, 0);
        assertEquals("Gift card", ((TextView) item.findViewById(R.id.tv_item)).getText().toString());
        item.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et)).setText("bea@example.com");
        // Confirming the dialog sends the redeem request with the typed address.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String sent = shop.getString(R.string.show_apply_request_sent);
        assertTrue("redeemed", SignedInUser.await(() -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // 1000 minus the 300-crystal item leaves 700 on the server. The label shows 700 without
        // reopening the shop, so the screen updates itself from the reply.
        assertEquals(700, server.crystals(me));
        String now = android.text.Html.fromHtml(shop.getString(R.string.show_crystals_count, "700")).toString();
        assertEquals(now, balance.getText().toString());
        List<JSONObject> records = server.redeemed(me);
        assertEquals(1, records.size());
        assertEquals("bea@example.com", records.get(0).getString("em"));

        // History lists the one redeem record just made, with the address it was sent to.
        shop.findViewById(R.id.bt_exchange_history).performClick();
        ShowExchangeHistoryActivity history = next(shop, ShowExchangeHistoryActivity.class);
        RecyclerView past = history.findViewById(R.id.list);
        assertTrue("history loaded", SignedInUser.await(() -> past.getAdapter().getItemCount() == 1));
        assertEquals("bea@example.com", ((TextView) row(past, 0).findViewById(R.id.tv_email)).getText().toString());

        // a record's e-mail can be changed
        row(past, 0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText mail = edit.findViewById(R.id.et);
        assertEquals("bea@example.com", mail.getText().toString());
        mail.setText("bea2@example.com");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row is re-bound with the new address once the server accepts it, and the server's
        // record holds the same value.
        assertTrue("changed", SignedInUser.await(() -> "bea2@example.com".contentEquals(((TextView) row(past, 0).findViewById(R.id.tv_email)).getText())));
        assertEquals("bea2@example.com", server.redeemed(me).get(0).getString("em"));
    }
}
