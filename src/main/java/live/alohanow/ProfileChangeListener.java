/*
 * Waits for the Facebook profile to change after a login that succeeded before any profile was
 * loaded. It then stops itself through the helper's stored tracker and forwards the saved
 * LoginResult. If both the old and new profiles are null, tracking still stops but nothing is
 * forwarded.
 */
package live.alohanow;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginResult;

final class ProfileChangeListener extends ProfileTracker {

	final FacebookLoginResultCallback resultCallback;
	final LoginResult loginResult;

	ProfileChangeListener(final FacebookLoginResultCallback resultCallback, final LoginResult loginResult) {
		this.resultCallback = resultCallback;
		this.loginResult = loginResult;
	}

	@Override
	protected final void onCurrentProfileChanged(final Profile oldProfile, final Profile newProfile) {
		resultCallback.helper.getProfileTracker().stopTracking();
		final Profile profile = newProfile != null ? newProfile : oldProfile != null ? oldProfile : null;
		if (profile != null) {
			this.resultCallback.loginCallback.onLoginSuccess(this.loginResult);
		}
	}
}
