/*
 * Clear-credential error passing a caller-chosen type and message to its base.
 */
package app.credentials.errors;

public final class ClearCredentialTypedException extends ClearCredentialBaseException {
    public ClearCredentialTypedException(String type, CharSequence message) {
        super(type, message);
    }
}
