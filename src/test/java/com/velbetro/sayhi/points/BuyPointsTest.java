/*
 * Tests buying points and VIP with Robolectric, where the billing client answers that billing is
 * unavailable, so no product has a price and nothing can be bought from the screen. A purchase is
 * instead simulated by calling the billing manager's purchase callback directly with a `Purchase`
 * built from JSON. The app then verifies it with the stub server, which credits only orders
 * registered beforehand with `addOrder`. Before each test, the billing manager's static instance
 * is reset by reflection. After each test, the buy-points activity is driven to destroy and the
 * user is forgotten. Outcomes are read from the server's points, `AccountSession` and the system
 * chat messages stored through the app's content provider.
 */
package com.velbetro.sayhi.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.billing.BillingManager;
import live.alohanow.MainActivity;
import live.alohanow.R;
import live.alohanow.SignedInUser;
import provider.ChatContract;
import stubserver.StubServer;

/**
 * Buying points and VIP: Play Billing answers unpaid, so nothing is bought from the screen; a
 * purchase that the store delivers (a test's own call) is verified with the server, which credits
 * only orders the store reported as paid.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyPointsTest {

    /**
     * Shared by every test in the class; orders, offers, VIP expiry and points set on it persist
     * until `stopServer`.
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
     * JUnit makes a new test instance per test, so this is `null` at the start of each one and set
     * only by `openBuyPoints`.
     */
    private ActivityController<BuyPointsActivity> controller;
    private String me;

    @Before
    public void newBillingManager() throws Exception {
        // the manager is a process-wide singleton holding the first Application; each test has a new one
        java.lang.reflect.Field f = BillingManager.class.getDeclaredField("instance");
        // `setAccessible` lets the reflective write succeed whatever the field's declared access;
        // the `null` target works because the field is static.
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void signOut() {
        if (controller != null) {
            // Walking the activity through pause, stop and destroy ends its lifecycle before the
            // next test builds another one.
            controller.pause().stop().destroy();
        }
        SignedInUser.forget(RuntimeEnvironment.getApplication());
    }

    /** Signs in and opens buy points from the points on the main page. */
    private BuyPointsActivity openBuyPoints(String name, int points) throws Exception {
        return openBuyPoints(name, points, 0);
    }

    /** The same for a user whose VIP runs until vipUntil (ms; 0: none). */
    private BuyPointsActivity openBuyPoints(String name, int points, long vipUntil) throws Exception {
        // VIP expiry is written to the server before the main page opens, so the first profile
        // load already sees it.
        me = SignedInUser.create(RuntimeEnvironment.getApplication(), server, name, "tok-" + name, "pwd-" + name, points);
        server.setVip(me, vipUntil);
        MainActivity main = SignedInUser.mainPage(name);
        main.findViewById(R.id.tv_points).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BuyPointsActivity.class.getName(), open.getComponent().getClassName());
        // The controller is kept in the field so `signOut` can tear down this activity.
        controller = Robolectric.buildActivity(BuyPointsActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The points fragment's root view is itself the list, hence the direct cast of `getView()`.
     */
    private static RecyclerView pointsList(BuyPointsActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyPointsActivity.PointsFragment) {
                return (RecyclerView) f.getView();
            }
        }
        throw new AssertionError("no points page");
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Rows exist only after a measure and layout pass in a fixed frame; an off-screen position
        // would have no view holder and would throw here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The offer wall page, with the daily bonus in its first row. */
    private static RecyclerView offerWall(BuyPointsActivity a) {
        ((androidx.viewpager2.widget.ViewPager2) a.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // `setCurrentItem(1, false)` switches pages without animation; draining the looper then
        // creates the offer wall fragment, so the search below can find it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof BuyPointsActivity.OfferWallFragment) {
                return f.getView().findViewById(R.id.list);
            }
        }
        throw new AssertionError("no offer wall");
    }

    /**
     * The token is reused as the order id's suffix and the signature's suffix, so two calls with
     * the same token describe the same order. Only tokens registered through `server.addOrder` are
     * ones the server credits.
     */
    private static Purchase purchase(String token, String productId) throws Exception {
        return new Purchase(new JSONObject().put("orderId", "GPA." + token).put("packageName", "live.alohanow")
                .put("productId", productId).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).put("acknowledged", false).toString(), "sig-" + token);
    }

    private static void deliver(BuyPointsActivity a, Purchase p) {
        // Response code 0 is the result handed to the manager as `ok`, paired with the single
        // purchase, as if the store had reported it.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        BillingManager.getInstance(a).onPurchasesUpdated(ok, List.of(p));
    }

    /** The system chat messages (message centre, 10003). */
    private static String systemMessages(ContentResolver cr) {
        StringBuilder sb = new StringBuilder();
        // Rows are selected by a title equal to the hash code of the string "10003", and each note
        // is joined with a newline. With a `null` cursor the loop is skipped, and
        // try-with-resources skips closing it.
        try (Cursor c = cr.query(ChatContract.CONTENT_URI, new String[] {"note"}, "title=" + "10003".hashCode(), null, null)) {
            while (c != null && c.moveToNext()) {
                sb.append(c.getString(0)).append('\n');
            }
        }
        return sb.toString();
    }

    @Test
    public void theStoreIsUnpaidSoNothingIsBought() throws Exception {
        // Uma starts with 120 points; row 0 shows that count, and row 2 is the 500-point offer.
        BuyPointsActivity a = openBuyPoints("Uma", 120);
        RecyclerView list = pointsList(a);
        assertEquals(a.getString(R.string.you_have_points_now, "120"),
                ((TextView) row(list, 0).findViewById(android.R.id.text1)).getText().toString());
        // no prices: the store answered billing unavailable
        View row500 = row(list, 2);
        assertEquals(a.getString(R.string.aha_points_500), ((TextView) row500.findViewById(android.R.id.text1)).getText().toString());
        // With no price the second line of the 500 row stays `GONE`, and the manager's product
        // info map is empty.
        assertEquals(View.GONE, row500.findViewById(android.R.id.text2).getVisibility());
        assertTrue(BillingManager.productInfos.isEmpty());

        row500.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep and second drain give any background reply time to post back before the totals
        // are checked; both stay at 120.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120, server.points(me));
        assertEquals(120, AccountSession.getPoints());

        // the VIP row opens the subscription dialog, which has no price and so no buy button
        row(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VipDialog vip = (VipDialog) a.getSupportFragmentManager().findFragmentByTag("VipDlg");
        assertNotNull(vip);
        View buy = vip.getView().findViewById(R.id.vip_price_now);
        assertFalse(buy.hasOnClickListeners());
        assertEquals(View.VISIBLE, vip.getView().findViewById(android.R.id.progress).getVisibility());
        assertFalse(ChatHelper.isVip());
    }

    @Test
    public void aDeliveredPurchaseIsVerifiedAndCredited() throws Exception {
        BuyPointsActivity a = openBuyPoints("Vic", 120);
        // The order is registered on the server before delivery, so verification finds it; 120
        // plus 500 gives the 620 shown in the action bar subtitle.
        server.addOrder("t-500", "aha.500");
        deliver(a, purchase("t-500", "aha.500"));
        String shown = a.getString(R.string.you_have_points_now, "620");
        assertTrue("verified", SignedInUser.await(() -> shown.contentEquals(a.getSupportActionBar().getSubtitle())));
        assertEquals(620, AccountSession.getPoints());
        assertEquals(620, server.points(me));
        assertTrue(systemMessages(a.getContentResolver()).contains(a.getString(R.string.purchase_succeed)));

        // the same order again, or one the store never reported paid, is refused
        deliver(a, purchase("t-500", "aha.500"));
        deliver(a, purchase("t-forged", "aha.50k"));
        assertTrue("refused", SignedInUser.await(() -> a.getString(R.string.error_try_later).equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(620, server.points(me));
        assertEquals(620, AccountSession.getPoints());
    }

    @Test
    public void aDeliveredVipSubscriptionIsVerified() throws Exception {
        BuyPointsActivity a = openBuyPoints("Wes", 0);
        pointsList(a);
        // The VIP dialog is opened first so the test can check that a verified subscription
        // dismisses it.
        row(pointsList(a), 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VipDialog vip = (VipDialog) a.getSupportFragmentManager().findFragmentByTag("VipDlg");
        assertNotNull(vip);

        // Registering the vip order lets the server verify it; the app's expiry must then equal
        // the one the server set.
        server.addOrder("t-vip", "vip");
        deliver(a, purchase("t-vip", "vip"));
        assertTrue("verified", SignedInUser.await(ChatHelper::isVip));
        assertEquals(server.vip(me), ChatHelper.getVipExpire());
        assertTrue(SignedInUser.await(() -> a.getSupportFragmentManager().findFragmentByTag("VipDlg") == null));
        assertTrue(systemMessages(a.getContentResolver()).contains(a.getString(R.string.ch_sys_msg_buy_vip_succeed)));
    }

    @Test
    public void theDailyBonusIsForVipAndCreditedOnceADay() throws Exception {
        // Xia has VIP for one more hour (3,600,000 ms) and 10 points.
        BuyPointsActivity a = openBuyPoints("Xia", 10, System.currentTimeMillis() + 3600_000L);
        // One offer is added, so the wall lists two rows: the daily bonus first, then the offer.
        server.addOffer("com.example.game", 30, "Play a level");
        RecyclerView wall = offerWall(a);
        assertTrue("offers loaded", SignedInUser.await(() -> wall.getAdapter().getItemCount() == 2));
        View bonusRow = row(wall, 0);
        assertEquals(a.getString(R.string.daily_bonus), ((TextView) bonusRow.findViewById(R.id.tv_title)).getText().toString());
        bonusRow.performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(live.alohanow.DailyBonusActivity.class.getName(), open.getComponent().getClassName());

        live.alohanow.DailyBonusActivity bonus = Robolectric.buildActivity(live.alohanow.DailyBonusActivity.class, open).setup().get();
        TextView title = bonus.findViewById(R.id.tv_title);
        String got = bonus.getString(R.string.bonus_message, "50");
        // The first claim grants 50, so 10 plus 50 gives 60 on both the server and the session.
        assertTrue("bonus shown", SignedInUser.await(() -> got.contentEquals(title.getText())));
        assertEquals(60, server.points(me));
        assertEquals(60, AccountSession.getPoints());
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.bt_ok).getVisibility());

        // a second claim the same day waits: 24 h less a moment, shown in whole minutes
        live.alohanow.DailyBonusActivity again = Robolectric.buildActivity(live.alohanow.DailyBonusActivity.class, open).setup().get();
        TextView title2 = again.findViewById(R.id.tv_title);
        String wait = again.getString(R.string.bonus_try_later_or_gamble, "1440");
        assertTrue("wait shown", SignedInUser.await(() -> wait.contentEquals(title2.getText())));
        assertEquals(60, server.points(me));
    }

    @Test
    public void withoutVipTheDailyBonusOnlyOffersVip() throws Exception {
        BuyPointsActivity a = openBuyPoints("Yan", 10);
        // Without VIP, tapping the bonus row starts no activity and shows a dialog with the
        // VIP-only message instead.
        row(offerWall(a), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).getNextStartedActivity());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(a.getString(R.string.vip_only), ((TextView) d.findViewById(R.id.message)).getText().toString());
        // its action offers the subscription
        d.findViewById(R.id.bt_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("VipDlg"));
        assertEquals(10, server.points(me));
    }
}
