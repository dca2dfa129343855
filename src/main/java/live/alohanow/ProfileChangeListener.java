package live.alohanow;

import com.facebook.Profile;

final class ProfileChangeListener extends n4.l0_2 {

	final FacebookLoginResultCallback resultCallback;
	final com.facebook.login.v_2 loginResult;

	ProfileChangeListener(final FacebookLoginResultCallback resultCallback, final com.facebook.login.v_2 loginResult) {
		this.resultCallback = resultCallback;
		this.loginResult = loginResult;
	}

	@Override
	protected final void a(final Profile oldProfile, final Profile newProfile) {
		resultCallback.helper.getProfileTracker().c();
		final Profile profile = newProfile != null ? newProfile : oldProfile != null ? oldProfile : null;
		if (profile != null) {
			this.resultCallback.loginCallback.onLoginSuccess(this.loginResult);
		}
	}
}
