/*
 * Holds a VIP purchase while its verification runs. On update, it passes the result code to
 * BillingManager.handleVipPurchaseVerified together with the purchase and the restore flag.
 */
package app.billing;

import com.android.billingclient.api.Purchase;

import callback.UpdateCallback;

public final class PurchaseResultCallback implements UpdateCallback {
    public final BillingManager manager;
    public final boolean restoreMode;
    public final Purchase purchase;
    public final boolean enabled;

    public PurchaseResultCallback(BillingManager manager, boolean restoreMode, Purchase purchase) {
        this.manager = manager;
        // enabled is set to true for every instance; the constructor takes no value for it.
        this.enabled = true;
        this.restoreMode = restoreMode;
        this.purchase = purchase;
    }

    @Override
    public void onUpdate(int billingResult, Object purchaseObject) {
        BillingManager.handleVipPurchaseVerified(
                this.manager,
                this.enabled,
                this.restoreMode,
                this.purchase,
                billingResult);
    }
}
