/*
 * Get-credential error with a caller-given type that throws IllegalArgumentException for an empty
 * type, checked after the base constructor runs.
 */
package app.credentials.errors;

public final class GetCredentialValidatedException extends GetCredentialBaseException {
    public GetCredentialValidatedException(String type, CharSequence message) {
        super(type, message);
        if (!(type.length() > 0)) {
            throw new IllegalArgumentException("type must not be empty".toString());
        }
    }
}
