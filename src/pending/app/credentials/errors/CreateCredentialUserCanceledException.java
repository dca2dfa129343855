/*
 * Create-credential error fixed to the platform's TYPE_USER_CANCELED type, taking only a message.
 */
package app.credentials.errors;

public final class CreateCredentialUserCanceledException extends CreateCredentialBaseException {
    public CreateCredentialUserCanceledException(CharSequence message) {
        super("android.credentials.CreateCredentialException.TYPE_USER_CANCELED", message);
    }

}
