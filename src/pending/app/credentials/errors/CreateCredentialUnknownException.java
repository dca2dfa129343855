/*
 * Create-credential error fixed to the platform's TYPE_UNKNOWN type, taking only a message.
 */
package app.credentials.errors;

public final class CreateCredentialUnknownException extends CreateCredentialBaseException {
    public CreateCredentialUnknownException(CharSequence message) {
        super("android.credentials.CreateCredentialException.TYPE_UNKNOWN", message);
    }
}
