/*
 * Passes the Play Billing SkuDetails response to BillingManager.onSkuDetailsLoaded, along with the
 * manager and update callback bound at construction.
 */
package app.billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import callback.UpdateCallback;

/**
 * Hands a SkuDetails answer to BillingManager.onSkuDetailsLoaded with the bound callback.
 */
final class SkuDetailsLoadListener implements SkuDetailsResponseListener {
    private final BillingManager manager;
    private final UpdateCallback callback;

    SkuDetailsLoadListener(BillingManager manager, UpdateCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        // The list is copied into a fresh ArrayList so the handler gets a list of its own; a null
        // list stays null rather than becoming empty.
        BillingManager.onSkuDetailsLoaded(this.manager, this.callback, billingResult,
                list == null ? null : new ArrayList<>(list));
    }
}
