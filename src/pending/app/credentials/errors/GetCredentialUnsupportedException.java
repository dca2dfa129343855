/*
 * Get-credential error fixed to the androidx unsupported-operation type, taking only a String
 * message.
 */
package app.credentials.errors;

public final class GetCredentialUnsupportedException extends GetCredentialBaseException {
    public GetCredentialUnsupportedException(String message) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_UNSUPPORTED_EXCEPTION", message);
    }
}
