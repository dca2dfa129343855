/*
 * Get-credential error fixed to the platform's TYPE_USER_CANCELED type, taking only a message.
 */
package app.credentials.errors;

public final class GetCredentialUserCanceledException extends GetCredentialBaseException {
    public GetCredentialUserCanceledException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_USER_CANCELED", message);
    }
}
