package app.callbacks;

import androidx.activity.result.ActivityResultCallback;

import app.billing.BillingManager;
import app.billing.IntValue;

import com.android.billingclient.api.g_2;
import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;
import com.facebook.login.widget.LoginButton;

import eventbus.EventBus;

public final class LoginActionAdapter implements l_2.a_2,ActivityResultCallback,com.android.billingclient.api.b_2 { 
  public final int kind;
  public LoginActionAdapter(int kind){
    this.kind=kind;
  }
  @Override
  public final void onActivityResult(final Object listener2) {
    // The argument must be a ResultParameters; the cast throws otherwise.
    final CallbackManager.ResultParameters listener=(CallbackManager.ResultParameters)listener2;
     int id = LoginButton.C;
  }
  @Override
    public void c(boolean foo) {
    // Kind 0 can only set the SDK flag to true; other kinds enable DataFilter only when foo is
    // true.
    switch(kind) {
      case 0:
        if (foo) {
          FacebookSdk.p = true;
        }
        else {  
          final FacebookSdk fb = FacebookSdk.a;
        }
        return;
      default:
         if (foo) {
            DataFilter.enable();
         }
      }
  }

  @Override
  public final void d(g_2 e) {
     String[] strings=BillingManager.SKUS;
     e.getClass();
     final EventBus b = EventBus.getDefault(); 
     // Posts IntValue 88 to the default EventBus on every call, whatever the billing result.
     b.post(new IntValue(88));
  }
}
