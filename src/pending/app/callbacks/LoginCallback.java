/*
 * Callback receiving a FacebookException on failure or a login result on success.
 */
package app.callbacks;

public interface LoginCallback<RESULT> {
   void onError(FacebookException facebookException);

   void onSuccess(com.facebook.login.v_2 loginResult);
}
