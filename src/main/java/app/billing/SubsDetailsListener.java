/*
 * Used by QueryPurchasesTask for the subscription query made with a product-type string; forwards
 * its billing result and purchases unchanged to the owner's BillingManager.onPurchasesUpdated.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

public final class SubsDetailsListener implements PurchasesResponseListener {
    public final BillingListeners owner;

    public SubsDetailsListener(BillingListeners owner) {
        this.owner = owner;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List purchases) {
        BillingManager manager = this.owner.manager;
        manager.onPurchasesUpdated(billingResult, purchases);
    }
}
