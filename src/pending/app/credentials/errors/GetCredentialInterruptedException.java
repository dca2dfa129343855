/*
 * Get-credential error fixed to the platform's TYPE_INTERRUPTED type, taking only a message.
 */
package app.credentials.errors;

public final class GetCredentialInterruptedException extends GetCredentialBaseException {
    public GetCredentialInterruptedException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_INTERRUPTED", message);
    }
}
