/*
 * Handles a successful Facebook login by turning the access token into a server login request. It
 * reads the user id and token and derives a password from the id. It then posts a DispatchRunnable
 * with code 1 to the UI thread and sends the request through ChatManager. A ServerResponseCallback
 * receives the same credentials.
 */
package live.alohanow;

import com.facebook.AccessToken;

import com.velbetro.sayhi.ChatManager;

import app.billing.AppUtils;
import app.billing.RegistrationStore;

import com.facebook.login.LoginResult;

final class FacebookLoginCallback implements LoginSuccessCallback {

	final FirstTimeLoginActivity activity;

	FacebookLoginCallback(final FirstTimeLoginActivity act) {
		this.activity = act;
	}

	@Override
	public final void onLoginSuccess(final LoginResult result) {
        final AccessToken token = result.getAccessToken();
        final String fbId = token.getUserId();
        final String facebookAccessToken = token.getToken();
        // The password is the MD5 hex of the Facebook user id, so the same account always yields
        // the same value.
        final String pwd = AppUtils.md5Hex(fbId);
        
        final FirstTimeLoginActivity logger = activity;
		
		final DispatchRunnable task = new DispatchRunnable(logger, 1);
		logger.runOnUiThread(task);
		
		final ChatManager cm = ChatManager.getInstance();
		final String imei = RegistrationStore.getRegistrationId(logger);
		final ServerResponseCallback cb = new ServerResponseCallback(this, logger, facebookAccessToken, pwd, fbId);
		// The invite code is read from the activity at the moment of sending.
		cm.sendChatMessage(logger, 2, pwd, facebookAccessToken, imei, fbId, cb, null, 0, logger.inviteCode, null, null, null, null, null);
	}

}
