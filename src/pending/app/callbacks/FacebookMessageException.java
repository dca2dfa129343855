/*
 * FacebookException subtype built only from a message string.
 */
package app.callbacks;

public final class FacebookMessageException extends FacebookException {
   public FacebookMessageException(String str) {
      super(str);
   }
}
