/*
 * Acknowledge-purchase listener that posts an IntValue of 88 to the default EventBus on each
 * response, successful or not, since the BillingResult's code is never checked.
 */
package app.callbacks;

import app.billing.BillingManager;
import app.billing.IntValue;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;

import org.greenrobot.eventbus.EventBus;

/**
 * Acknowledge listener of BillingManager.
 */
public final class LoginActionAdapter implements AcknowledgePurchaseResponseListener { 
  public final int kind;
  public LoginActionAdapter(int kind){
    this.kind=kind;
  }

  @Override
  public final void onAcknowledgePurchaseResponse(BillingResult e) {
     String[] strings=BillingManager.SKUS;
     e.getClass();
     final EventBus b = EventBus.getDefault(); 
     b.post(new IntValue(88));
  }
}
