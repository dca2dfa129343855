/*
 * Unchecked exception carrying a message and, optionally, the underlying cause.
 */
package app.multidex;

public final class ApiException extends RuntimeException {
   public ApiException(String message) {
      super(message);
   }

   public ApiException(String message, Throwable cause) {
      super(message, cause);
   }
}
