/*
 * Callable returning the result of FacebookSdk.c() on each call.
 */
package app.callbacks;

import com.facebook.FacebookSdk;

import java.util.concurrent.Callable;

public final class SdkInfoCallable implements Callable {
   public SdkInfoCallable() {
   }

   @Override
   public final Object call() {
      return FacebookSdk.c();
   }
}
