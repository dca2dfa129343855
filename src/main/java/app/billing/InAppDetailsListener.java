package app.billing;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.o_2;

import java.util.List;

/**
 * Forwards in-app purchase results to onPurchasesUpdated, handled exactly like the other
 * listeners' results.
 */
public final class InAppDetailsListener implements o_2 {
    public final BillingListeners owner;

    public InAppDetailsListener(BillingListeners owner) {
        this.owner = owner;
    }

    @Override
    public void b(g_2 billingResult, List purchases) {
        BillingManager manager = this.owner.manager;
        manager.onPurchasesUpdated(billingResult, purchases);
    }
}
