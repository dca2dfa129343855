/*
 * Refreshes billing state on a BillingClient. It asks for existing in-app and subscription
 * purchases, whose results all reach BillingManager.onPurchasesUpdated through the listener
 * classes, then requests product details for the in-app SKUS and the vip subscription. The
 * purchase queries are asynchronous, so the product requests are issued without waiting for them.
 */
package app.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Arrays;

public final class QueryPurchasesTask implements Runnable {
    public final BillingListeners owner;
    public final BillingClient billingClient;

    public QueryPurchasesTask(BillingListeners owner, BillingClient billingClient) {
        this.owner = owner;
        this.billingClient = billingClient;
    }

    @Override
    public void run() {
        BillingListeners l = this.owner;
        boolean isProductDetailsSupported = BillingManager.isProductDetailsSupported();
        BillingClient billingClient = this.billingClient;
        // When product details are supported, the QueryPurchasesParams form is used; otherwise the
        // older overload that takes the product type as a string is used.
        if (isProductDetailsSupported) {
            QueryPurchasesParams.Builder queryBuilder = QueryPurchasesParams.newBuilder();
            queryBuilder.setProductType("inapp");
            QueryPurchasesParams queryParam = queryBuilder.build();
            InAppQueryListener listener1 = new InAppQueryListener(l);
            billingClient.queryPurchasesAsync(queryParam, listener1);
            QueryPurchasesParams.Builder queryBuilder2 = QueryPurchasesParams.newBuilder();
            queryBuilder2.setProductType("subs");
            QueryPurchasesParams queryParam2 = queryBuilder2.build();
            billingClient.queryPurchasesAsync(queryParam2, new SubsQueryListener(l));
        } else {
            InAppDetailsListener listener2 = new InAppDetailsListener(l);
            billingClient.queryPurchasesAsync("inapp", listener2);
            SubsDetailsListener listener3 = new SubsDetailsListener(l);
            billingClient.queryPurchasesAsync("subs", listener3);
        }
        String[] array1 = BillingManager.SKUS;
        BillingManager.requestProducts(l.manager, billingClient, Arrays.asList(array1), "inapp");
        // Only the vip product is requested as a subscription.
        String[] array2 = new String[]{"vip"};
        BillingManager.requestProducts(l.manager, billingClient, Arrays.asList(array2), "subs");
    }
}
