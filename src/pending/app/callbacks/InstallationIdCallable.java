/*
 * Callable whose kind chooses the work. Kind 0 runs m_2.h on the target, then FacebookSdk.a(), and
 * returns null. Any other kind returns FirebaseInstallations.e applied to the target, which must
 * then be a FirebaseInstallations.
 */
package app.callbacks;

import com.facebook.FacebookSdk;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;

import java.util.concurrent.Callable;

public final class InstallationIdCallable implements Callable {
   public final int kind;
   public final Object target;

   public InstallationIdCallable(Object target, int kind) {
      this.kind = kind;
      this.target = target;
   }
   @Override
   public final Object call() throws FirebaseInstallationsException {
      switch (kind) {
         case 0:
            androidx.activity.m_2.h(target);
            FacebookSdk.a();
            return null;
         default:
            return FirebaseInstallations.e((FirebaseInstallations)target);
      }
   }
}
