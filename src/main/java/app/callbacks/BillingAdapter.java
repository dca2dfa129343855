package app.callbacks;

import app.billing.BillingManager;

import com.android.billingclient.api.g_2;
import com.android.billingclient.api.i_2;
import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;

import eventfilter.EventFilter;

public final class BillingAdapter implements l_2.a_2,i_2 {
   public final int kind;

   public BillingAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void c(boolean enabled) {
      // Kind 0 only ever sets the flag to true; other kinds enable EventFilter when enabled.
      switch (kind) {
         case 0:
            if (enabled) {
               FacebookSdk.q = true;
            } else {
               FacebookSdk sdk;
               sdk = FacebookSdk.a;
            }
            return;
         default:
            if(enabled) {
               EventFilter.enable();
            }
       }
  }
  
  @Override
  public final void g(g_2 mBillingResult, String str) {
    // Hands both the billing result and the string to BillingManager.releasePendingOnError.
    BillingManager.releasePendingOnError(mBillingResult,str);

  }
}
