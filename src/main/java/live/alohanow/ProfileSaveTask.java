package live.alohanow;

import android.app.Activity;
import android.content.Intent;

import app.billing.AppUtils;
import app.billing.RegistrationStore;
import app.chatutil.ResultCallback;
import app.chatutil.SessionPrefs;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatHelper;
import com.velbetro.sayhi.ChatManager;

/**
 * The Google sign-in twin of FacebookLoginCallback: logs in to the own server with type 4 (the
 * md5 of the Google user id and the id token, like type 2 does with the Facebook id and access
 * token). Listener handles the answer like ServerResponseCallback: 0 logged in, 160 the account
 * must be registered first (gender dialog, then ProfileSaveListener sends the registration).
 */
final class ProfileSaveTask implements Runnable {

	final FirstTimeLoginActivity activity;
	final FirstTimeLoginActivity.GoogleIdTokenInfo info;

	ProfileSaveTask(final FirstTimeLoginActivity act, final FirstTimeLoginActivity.GoogleIdTokenInfo info) {
		this.activity = act;
		this.info = info;
	}

	@Override
	public final void run() {
		final String pwd = AppUtils.md5Hex(info.userId);
		final FirstTimeLoginActivity logger = activity;
		final ChatManager cm = ChatManager.getInstance();
		final String imei = RegistrationStore.getRegistrationId(logger);
		final Listener cb = new Listener(this, pwd, info.idToken);
		cm.sendChatMessage(logger, 4, pwd, info.idToken, imei, info.userId, cb, null, 0, logger.inviteCode, null, null, null, null, null);
	}

	static final class Listener implements ResultCallback {
		final ProfileSaveTask this$0;
		final String pwd;
		final String token;

		Listener(final ProfileSaveTask outer, final String pwd, final String token) {
			this$0 = outer;
			this.pwd = pwd;
			this.token = token;
		}

		@Override
		public final void onResult(final int loginResult, final String key) {
			final FirstTimeLoginActivity a = this$0.activity;
			// Runs for every result, before the branch.
			ChatHelper.refreshIfAlive(a);
			if (loginResult == 0) {
				ChatManager.getInstance();
				// Saved with type 4 before the activity finishes; relogin sends fW and fU again.
				SessionPrefs.saveLoginInfo(a, 4, token, pwd, AccountSession.gender, key);
				final Intent data = new Intent();
				data.putExtra("live.aha.dt", true);
				a.runOnUiThread(() -> {
					a.setResult(Activity.RESULT_OK, data);
					a.finish();
				});
			} else if (loginResult == 160) {
				// Google gives no gender, so the dialog starts without one (3).
				final FirstTimeLoginActivity.GoogleIdTokenInfo info = this$0.info;
				final ProfileSaveListener listener = new ProfileSaveListener(this, a, pwd, token,
						info.userId, this, info, token);
				a.runOnUiThread(new GenderDialogTask(a, 3, listener));
			} else {
				AppUtils.showLongToast(a, "google login failed:" + loginResult);
			}
		}
	}
}
