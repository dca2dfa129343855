package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

import com.velbetro.sayhi.AccountSession;

/**
 * Connection listener of BillingManager's client. Once setup succeeds it runs QueryPurchasesTask,
 * whose result listeners reach the manager through this object.
 */
public final class BillingListeners implements BillingClientStateListener {
    public final BillingManager manager;

    public BillingListeners(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public void onBillingServiceDisconnected() {}

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        BillingClient client = BillingManager.getBillingClient(this.manager);
        // Setup continues only when the response code is 0. Until then useProductDetails stays false,
        // and any earlier query or purchase takes the SkuDetails path.
        if (billingResult.getResponseCode() != 0) return;
        BillingManager.setProductDetailsSupported(client.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == 0);
        AccountSession.executor.execute(new QueryPurchasesTask(this, client));
    }
}
