// Stand-in for Play Billing's BillingClient (Play Billing is not served here): billing is never
// available. Setup answers BILLING_UNAVAILABLE, queries and consume/acknowledge answer
// BILLING_UNAVAILABLE with no items, and a purchase flow ends cancelled (USER_CANCELED). Answers
// come on the main thread, as with the real client. A test that wants a purchase delivered calls
// the app's PurchasesUpdatedListener itself.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        private BillingResponseCode() {}
    }

    public static final class FeatureType {
        public static final String PRODUCT_DETAILS = "fff";
        private FeatureType() {}
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, so even a null one builds a client, whereas Play Billing's
     * build rejects a null context.
     */
    public static Builder newBuilder(Context context) { return new Builder(); }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE)));
    }

    /**
     * Answers FEATURE_NOT_SUPPORTED for every feature without any connection, whereas Play Billing
     * answers by what the device's store supports.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener l) {
        handler.post(() -> l.onProductDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), new java.util.ArrayList<ProductDetails>()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener l) {
        handler.post(() -> l.onSkuDetailsResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), null));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener l) {
        handler.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), new java.util.ArrayList<Purchase>()));
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener l) {
        handler.post(() -> l.onQueryPurchasesResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), new java.util.ArrayList<Purchase>()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener l) {
        handler.post(() -> l.onConsumeResponse(result(BillingResponseCode.BILLING_UNAVAILABLE), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener l) {
        handler.post(() -> l.onAcknowledgePurchaseResponse(result(BillingResponseCode.BILLING_UNAVAILABLE)));
    }

    /** The flow ends cancelled: the listener hears USER_CANCELED with no purchases. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult cancelled = result(BillingResponseCode.USER_CANCELED);
        if (listener != null) {
            handler.post(() -> listener.onPurchasesUpdated(cancelled, null));
        }
        return cancelled;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {}

        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }

        public Builder enablePendingPurchases() { return this; }

        /**
         * Builds even when no listener was set, whereas Play Billing's build throws for a missing
         * purchases listener.
         */
        public BillingClient build() { return new BillingClient(listener); }
    }
}
