/*
 * Clear-credential error fixed to the platform's TYPE_UNKNOWN type, taking only a message.
 */
package app.credentials.errors;

public final class ClearCredentialStateUnknownException extends ClearCredentialBaseException {
   public ClearCredentialStateUnknownException(CharSequence message) {
      super("android.credentials.ClearCredentialStateException.TYPE_UNKNOWN", message);
   }
}
