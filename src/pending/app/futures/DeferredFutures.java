/*
 * Adapts a Deferred to a ListenableFuture by handing a DeferredResolver tagged
 * "Deferred.asListenableFuture" to d_2.a.
 */
package app.futures;

import coroutines.Deferred;

import futures.ListenableFuture;

public final class DeferredFutures {
   public static ListenableFuture asListenableFuture(Deferred deferred) {
      return androidx.concurrent.futures.d_2.a(new DeferredResolver(deferred, "Deferred.asListenableFuture"));
   }
}
