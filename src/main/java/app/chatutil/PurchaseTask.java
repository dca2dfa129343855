/*
 * Confirms a billing purchase with the server on a background thread and reports back. It sends
 * the product id and purchase token in an InitRequest. On code 0 it passes the new point total and
 * server timestamp to AccountSession and, if accepted, stores and shows a success note from the
 * message-center account. The listener then gets the request's code and the Purchase, whatever
 * that code was.
 */
package app.chatutil;

import android.content.ContentResolver;
import android.content.Context;

import app.billing.AppUtils;
import app.billing.BillingUpdateCallback;
import app.effect.UserProfile;
import callback.UpdateCallback;

import com.melrabex.chatroulette.request.InitRequest;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.AccountSession;

import live.alohanow.R;

public final class PurchaseTask implements Runnable {

    public final String productId;
    public final String purchaseToken;
    public final Context context;
    public final UpdateCallback listener;
    public final com.android.billingclient.api.Purchase billingResult;

    public PurchaseTask(String productId, String purchaseToken, Context context, BillingUpdateCallback listener, com.android.billingclient.api.Purchase billingResult) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.context = context;
        this.listener = listener;
        this.billingResult = billingResult;
    }

    @Override
    public void run() {
        final int resultCode1;
        final InitRequest request;
        final String proID = productId;
        final String purchaseTok = purchaseToken;
        final Context mApp = context;
        final UpdateCallback listener = this.listener;
        final com.android.billingclient.api.Purchase finalBillingResult = billingResult;

        try {
            request = new InitRequest(mApp, proID, purchaseTok);

            resultCode1 = request.getJSONResult();

            if (resultCode1 == 0) {
                try {
                    request.response.getInt("pts");
                } catch(Exception ex) {

                }
                // A missing or non-integer pts keeps 0, so the note then reports 0 points.
                int newPoints = 0;
                try {
                    newPoints = request.response.getInt("pts");
                } catch(Exception ex) {

                }

                // A missing ts throws here, which skips the note and the listener; the outer catch
                // only prints it.
                boolean isSameOrNewer = AccountSession.updateServerTimeIfNewer(newPoints, request.response.getLong("ts"));

                int qty = request.response.optInt("add", 0);

                // msg stays null when the update is rejected as older, so no note is written or
                // shown.
                String msg = isSameOrNewer ? mApp.getString(R.string.purchase_succeed)+" "+ mApp.getString(R.string.you_have_points_now,""+newPoints) : null;

                if (msg == null) {

                } else {
                    UserProfile sysUd = AppUtils.getMessageCenterAccount(mApp);
                    long ts = System.currentTimeMillis();

                    String userId = sysUd.userId;
                    ContentResolver cr = mApp.getContentResolver();

                    ChatHelper.saveUser(cr, sysUd);
                    ChatHelper.insertNoteIfAbsent(cr, userId, "s://".concat(msg), (short) 0, ts);
                    NotificationHelper.showMessage(mApp, sysUd, msg, 0L);
                }
            }
            try {
                listener.onUpdate(resultCode1, finalBillingResult);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
