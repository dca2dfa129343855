/*
 * Get-credential error passing a caller-chosen type and message to its base.
 */
package app.credentials.errors;

public final class GetCredentialCustomException extends GetCredentialBaseException {
    public GetCredentialCustomException(String type, CharSequence message) {
        super(type, message);
    }
}
