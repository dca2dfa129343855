/*
 * Delivers a broadcast to every receiver the package manager resolves for the intent, sending each
 * one a copy restricted to that receiver's package. When none resolve, it throws ResolveException
 * carrying the intent's text.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;

import resolve.ResolveException;

public final class BroadcastUtil {
   public final static void sendToReceivers(Context context, Intent intent) throws ResolveException {
      List rx = context.getPackageManager().queryBroadcastReceivers(intent, 0);
      // A null result is treated as an empty list, so it also ends in the exception.
      if(rx == null) {
         rx = Collections.emptyList();
      }

      if(rx.size() == 0) {
         StringBuilder message = new StringBuilder();
         message.append("unable to resolve intent: ");
         message.append(intent.toString());
         throw new ResolveException(message.toString());
      } else {
         for(Object y : rx) {
            // A fresh copy per receiver keeps one package restriction from carrying over to the
            // next send.
            Intent copy = new Intent(intent);
            if(y != null) {
               copy.setPackage(((ResolveInfo)y).activityInfo.packageName);
               context.sendBroadcast(copy);
            }
         }

      }

   }
}
