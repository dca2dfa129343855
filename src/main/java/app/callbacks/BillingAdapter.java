/*
 * Consume listener that forwards every consume result, with its purchase token string, to
 * BillingManager.releasePendingOnError, whatever the response code says.
 */
package app.callbacks;

import app.billing.BillingManager;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Consume listener of BillingManager.
 */
public final class BillingAdapter implements ConsumeResponseListener {
   public final int kind;

   public BillingAdapter(int kind) {
      this.kind = kind;
   }
  
  @Override
  public final void onConsumeResponse(BillingResult mBillingResult, String str) {
    BillingManager.releasePendingOnError(mBillingResult,str);

  }
}
