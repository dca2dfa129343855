package live.alohanow;

import callbacks.LoginSuccessCallback;

final class FacebookLoginResultCallback implements n4.m_2<com.facebook.login.v_2> {

	final FirstTimeLoginActivity.FacebookLoginHelper helper;
	final LoginSuccessCallback loginCallback;

	FacebookLoginResultCallback(FirstTimeLoginActivity.FacebookLoginHelper helper, LoginSuccessCallback loginCallback) {
		this.helper = helper;
		this.loginCallback = loginCallback;
	}

	@Override
	public final void a(final n4.p_2 error) {
		error.printStackTrace();
	}

	@Override
	public final void b(final com.facebook.login.v_2 result) {
		if (n4.k0_2.d.a().c() != null) {
			loginCallback.onLoginSuccess(result);
		} else {
			// no profile yet: report the login once it has been loaded
			this.helper.setProfileTracker(new ProfileChangeListener(this, result));
			this.helper.getProfileTracker().b();
		}
	}
}
