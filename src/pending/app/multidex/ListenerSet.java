/*
 * Holds listeners and notifies each one with a state object; all three methods synchronize on this
 * instance.
 */
package app.multidex;

import callbacks.ObjectListener;
import chatroom.join.ProgressListener;

import java.util.HashSet;
import java.util.Iterator;

public final class ListenerSet {
   protected final HashSet listeners = new HashSet();

   public final synchronized void addListener(ProgressListener listener) {
      listeners.add(listener);
   }

   public final synchronized void removeListener(ProgressListener listener) {
      listeners.remove(listener);
   }

   public final synchronized void notifyListeners(Object state) {
      // Iterates the live set, so a listener must not add or remove listeners from inside
      // onNotify; each listener must also implement ObjectListener.
      Iterator iterator = listeners.iterator();
      while (iterator.hasNext()) {
         ObjectListener listener = (ObjectListener) iterator.next();
         listener.onNotify(state);
      }
   }
}
