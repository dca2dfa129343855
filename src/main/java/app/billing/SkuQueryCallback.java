/*
 * Passes the Play Billing product-details response to BillingManager.onProductDetailsLoaded,
 * together with the manager and callback bound at construction.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import callback.UpdateCallback;

/**
 * Hands a product-details answer to BillingManager.onProductDetailsLoaded with the bound callback.
 */
final class SkuQueryCallback implements ProductDetailsResponseListener {
    private final BillingManager manager;
    private final UpdateCallback callback;

    SkuQueryCallback(BillingManager manager, UpdateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        // Hands on a new ArrayList, so adding to or removing from either list leaves the other
        // alone; a null answer is passed as null, not as an empty list.
        BillingManager.onProductDetailsLoaded(this.manager, this.callback, billingResult,
                list == null ? null : new ArrayList<>(list));
    }
}
