/*
 * Captures one login attempt's callback, access token, pending flag, three permission sets and
 * LoginHandler in final fields at construction. When the ChatNotifier completes, it hands all of
 * them, plus that notifier, to LoginHandler.handleCompletion.
 */
package app.callbacks;

import com.facebook.AccessToken;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public final class LoginCompletionCallback implements ChatNotifier.Listener {
   public final LoginHandler.Callback callback;
   public final AccessToken accessToken;
   public final AtomicBoolean pending;
   public final Set permissions;
   public final Set declinedPermissions;
   public final Set expiredPermissions;
   public final LoginHandler manager;

   /**
    * The three sets are stored, in argument order, as granted, declined and expired permissions;
    * swapping arguments swaps their roles in handleCompletion.
    */
   public LoginCompletionCallback(LoginHandler.Callback callback, AccessToken accessToken, AtomicBoolean pending, HashSet hashSet, HashSet hashSet2, HashSet hashSet3, LoginHandler loginManager) {
      this.callback = callback;
      this.accessToken = accessToken;
      this.pending = pending;
      this.permissions = hashSet;
      this.declinedPermissions = hashSet2;
      this.expiredPermissions = hashSet3;
      this.manager = loginManager;
   }

	@Override
	public final void onCompleted(ChatNotifier ddd) {
		LoginHandler.handleCompletion(callback, accessToken, pending, permissions, declinedPermissions, expiredPermissions, manager, ddd);
	}
}
