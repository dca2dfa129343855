/*
 * Carries a Purchase across an asynchronous UpdateCallback. When the update arrives, it hands the
 * purchase and the result code to BillingManager.handleCoinPurchaseVerified; the data argument is
 * not passed on.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import callback.UpdateCallback;

public final class BillingUpdateCallback implements UpdateCallback {
    public final BillingManager manager;
    public final Purchase purchase;

    public BillingUpdateCallback(BillingManager manager, Purchase purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onUpdate(int result, Object data) {
        BillingManager.handleCoinPurchaseVerified(this.manager, this.purchase, result);
    }
}
