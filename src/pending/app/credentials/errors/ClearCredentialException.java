/*
 * Clear-credential error passing a caller-chosen type and message to its base.
 */
package app.credentials.errors;

public final class ClearCredentialException extends ClearCredentialBaseException {
    public ClearCredentialException(String type, CharSequence message) {
        super(type, message);
    }
}
