package app.billing;

import com.android.billingclient.api.m_2;

import callback.UpdateCallback;

public final class BillingUpdateCallback implements UpdateCallback {
    public final BillingManager manager;
    public final m_2 purchase;

    public BillingUpdateCallback(BillingManager manager, m_2 purchase) {
        this.manager = manager;
        this.purchase = purchase;
    }

    @Override
    public void onUpdate(int result, Object data) {
        BillingManager.onAcknowledgeResult(this.manager, this.purchase, result);
    }
}
