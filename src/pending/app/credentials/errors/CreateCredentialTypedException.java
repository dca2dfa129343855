/*
 * Create-credential error passing a caller-chosen type and message to its base.
 */
package app.credentials.errors;

public final class CreateCredentialTypedException extends CreateCredentialBaseException {
    public CreateCredentialTypedException(String type, CharSequence message) {
        super(type, message);
    }
}
