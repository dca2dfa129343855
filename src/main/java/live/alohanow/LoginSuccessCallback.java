package live.alohanow;

import com.facebook.login.LoginResult;

/**
 * Told when the Facebook login has finished and the profile is known.
 */
interface LoginSuccessCallback {
	void onLoginSuccess(LoginResult result);
}
