package app.billing;

import com.android.billingclient.api.c_2;

import java.util.Arrays;

public final class QueryPurchasesTask implements Runnable {
    public final BillingListeners owner;
    public final c_2 billingClient;

    public QueryPurchasesTask(BillingListeners owner, c_2 billingClient) {
        this.owner = owner;
        this.billingClient = billingClient;
    }

    /**
     * Requests owned purchases for both "inapp" and "subs", then product details for both types.
     */
    @Override
    public void run() {
        BillingListeners l = this.owner;
        boolean isProductDetailsSupported = BillingManager.isProductDetailsSupported();
        c_2 billingClient = this.billingClient;
        // Chooses between the builder-based query and the string-type query; both paths send
        // results to onPurchasesUpdated.
        if (isProductDetailsSupported) {
            com.android.billingclient.api.r_2.a_2 queryBuilder = new com.android.billingclient.api.r_2.a_2();
            queryBuilder.b("inapp");
            com.android.billingclient.api.r_2 queryParam = queryBuilder.a();
            InAppQueryListener listener1 = new InAppQueryListener(l);
            billingClient.g(queryParam, listener1);
            com.android.billingclient.api.r_2.a_2 queryBuilder2 = new com.android.billingclient.api.r_2.a_2();
            queryBuilder2.b("subs");
            com.android.billingclient.api.r_2 queryParam2 = queryBuilder2.a();
            billingClient.g(queryParam2, new SubsQueryListener(l));
        } else {
            InAppDetailsListener listener2 = new InAppDetailsListener(l);
            billingClient.h("inapp", listener2);
            SubsDetailsListener listener3 = new SubsDetailsListener(l);
            billingClient.h("subs", listener3);
        }
        // Runs on both branches. In-app details cover every entry in SKUS, and subscriptions cover
        // only "vip".
        String[] array1 = BillingManager.SKUS;
        BillingManager.queryProductsFor(l.manager, billingClient, Arrays.asList(array1), "inapp");
        String[] array2 = new String[]{"vip"};
        BillingManager.queryProductsFor(l.manager, billingClient, Arrays.asList(array2), "subs");
    }
}
