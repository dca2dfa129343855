/*
 * Adapts the UpdateCallback interface so that any update, whatever its result code or data, starts
 * a purchase through BillingManager.launchPurchaseFor with the stored manager, activity and
 * message.
 */
package app.billing;

import android.app.Activity;

import callback.UpdateCallback;

public final class ActivityUpdateCallback implements UpdateCallback {
    public final BillingManager manager;
    public final Activity activity;
    public final String message;

    public ActivityUpdateCallback(BillingManager manager, Activity activity, String message) {
        this.manager = manager;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onUpdate(int result, Object data) {
        BillingManager.launchPurchaseFor(this.manager, this.activity, this.message);
    }
}
