/*
 * Receives the Facebook SDK's login outcome and forwards a success to a LoginSuccessCallback only
 * once a current Profile exists. If no profile is loaded yet, it stores a ProfileChangeListener in
 * the helper and starts it, and that listener forwards the result later. A cancel is ignored and
 * an error is only printed.
 */
package live.alohanow;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

final class FacebookLoginResultCallback implements FacebookCallback<LoginResult> {

	final FirstTimeLoginActivity.FacebookLoginHelper helper;
	final LoginSuccessCallback loginCallback;

	FacebookLoginResultCallback(FirstTimeLoginActivity.FacebookLoginHelper helper, LoginSuccessCallback loginCallback) {
		this.helper = helper;
		this.loginCallback = loginCallback;
	}

	@Override
	public final void onCancel() {
	}

	@Override
	public final void onError(final FacebookException error) {
		error.printStackTrace();
	}

	@Override
	public final void onSuccess(final LoginResult result) {
		if (Profile.getCurrentProfile() != null) {
			loginCallback.onLoginSuccess(result);
		} else {
			// no profile yet: report the login once it has been loaded
			this.helper.setProfileTracker(new ProfileChangeListener(this, result));
			this.helper.getProfileTracker().startTracking();
		}
	}
}
