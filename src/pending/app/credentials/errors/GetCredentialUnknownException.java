/*
 * Get-credential error fixed to the platform's TYPE_UNKNOWN type, taking only a message.
 */
package app.credentials.errors;

public final class GetCredentialUnknownException extends GetCredentialBaseException {
    public GetCredentialUnknownException(CharSequence message) {
        super("android.credentials.GetCredentialException.TYPE_UNKNOWN", message);
    }
}
