/*
 * Keeps a set of listeners and registers a single broadcast receiver with the context only while
 * one is needed. registerListener, unregisterListener and enableRegistration change state under
 * the object's lock and then call updateReceiver. updateReceiver registers one ListenerReceiver
 * when there are listeners or registration is forced, and unregisters it when neither holds.
 * Broadcasts reach the subclass's onReceive through that receiver, and notifyListeners pushes a
 * state object to each listener.
 */
package app.multidex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import androidx.core.app.h;

import callbacks.ObjectListener;
import chatroom.join.ProgressListener;

import java.util.HashSet;
import java.util.Iterator;

public abstract class ListenerRegistry {
   protected final HashSet listeners = new HashSet();

   public final MessageCallback logger;

   protected ListenerRegistry(MessageCallback logger, IntentFilter intentFilter, Context context) {
      this.logger = logger;
      this.intentFilter = intentFilter;
      // Falls back to the given context when getApplicationContext returns null.
      Context applicationContext = context.getApplicationContext();
      this.context = applicationContext != null ? applicationContext : context;
   }

   private final IntentFilter intentFilter;
   private final Context context;
   private ListenerReceiver receiver = null;
   private volatile boolean keepRegistered = false;

   /**
    * Must run under the object's lock, as every shown caller does, because receiver is read and
    * written with no other synchronization.
    */
   private final void updateReceiver() {
      // The receiver == null test keeps at most one receiver registered, so repeated calls while
      // it is active do nothing.
      if ((keepRegistered || !listeners.isEmpty()) && receiver == null) {
         ListenerReceiver listenerReceiver = new ListenerReceiver(this);
         receiver = listenerReceiver;
         // Registration branches on API level 33; below it, the plain registerReceiver call is
         // used.
         if (Build.VERSION.SDK_INT >= 33) {
            h.p(context,
                listenerReceiver, intentFilter);
         } else {
            context.registerReceiver(listenerReceiver, intentFilter);
         }
      }
      // Unregisters only when forced registration is off and the set is empty, then clears the
      // field so that a later listener registers afresh.
      if (!keepRegistered && listeners.isEmpty()) {
         ListenerReceiver registered = receiver;
         if (registered != null) {
            context.unregisterReceiver(registered);
            receiver = null;
         }
      }
   }

   public final synchronized void registerListener(ProgressListener listener) {
      logger.log("registerListener");
      if (listener == null) {
         throw new NullPointerException("Registered Play Core listener should not be null.");
      }
      listeners.add(listener);
      updateReceiver();
   }

   public final synchronized void enableRegistration() {
      // No shown code resets this flag, so after this call the receiver stays registered even with
      // no listeners.
      keepRegistered = true;
      updateReceiver();
   }

   public final synchronized void unregisterListener(ProgressListener listener) {
      logger.log("unregisterListener");
      if (listener == null) {
         throw new NullPointerException("Unregistered Play Core listener should not be null.");
      }
      listeners.remove(listener);
      updateReceiver();
   }

   protected abstract void onReceive(Context context, Intent intent);

   public final synchronized void notifyListeners(Object state) {
      // Iterates a copy, so a listener that registers or unregisters from onNotify on the same
      // thread does not disturb the loop.
      Iterator iterator = new HashSet(listeners).iterator();
      while (iterator.hasNext()) {
         // Listeners are added as ProgressListener but called as ObjectListener, so each one must
         // implement both.
         ObjectListener listener = (ObjectListener) iterator.next();
         listener.onNotify(state);
      }
   }
}
