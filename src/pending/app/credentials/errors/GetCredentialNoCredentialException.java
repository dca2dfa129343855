/*
 * Get-credential error fixed to the platform's TYPE_NO_CREDENTIAL type, taking only a message.
 */
package app.credentials.errors;

public final class GetCredentialNoCredentialException extends GetCredentialBaseException {
    public GetCredentialNoCredentialException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_NO_CREDENTIAL", message);
    }
}
