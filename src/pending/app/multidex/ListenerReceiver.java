/*
 * BroadcastReceiver that forwards every broadcast it gets to its owning ListenerRegistry, which
 * decides how to handle it.
 */
package app.multidex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ListenerReceiver extends BroadcastReceiver {
   final ListenerRegistry owner;

   ListenerReceiver(ListenerRegistry owner) {
      this.owner = owner;
   }

   @Override
   public final void onReceive(Context context, Intent intent) {
      owner.onReceive(context, intent);
   }
}
