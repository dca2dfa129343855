/*
 * FacebookException subtype built only from a message string.
 */
package app.callbacks;

public final class FacebookRequestException extends FacebookException {
   public FacebookRequestException(String str) {
      super(str);
   }
}
