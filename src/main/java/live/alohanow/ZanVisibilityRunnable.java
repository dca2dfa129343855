/*
 * Runnable that makes the bt_zan button visible only if the host activity's current session id
 * still equals the id captured at construction. A post that runs after the session has changed
 * therefore changes nothing, and errors while showing the button are logged.
 */
package live.alohanow;

import android.view.View;

import app.chatutil.SessionPrefs;
import core.ActivityHost;
import app.effect.UserProfile;

final class ZanVisibilityRunnable implements Runnable {
	@Override
	public final void run() {
		var hid = ((ActivityHost) VideoChatViewHelper.getActivity(secTimeZanRef)).getSessionId();
		// A null current session id also skips the update.
		if (hid != null && hid.equals(hostSessionId)) {
			try {
				var bt = VideoChatViewHelper.getActivity(secTimeZanRef).findViewById(R.id.bt_zan);
				if (bt != null) bt.setVisibility(View.VISIBLE);
				VideoChatViewHelper.getActivity(secTimeZanRef);
				var lang = SessionPrefs.languages;
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	final VideoChatViewHelper secTimeZanRef;
	final String hostSessionId;
	final UserProfile effect;

	ZanVisibilityRunnable(VideoChatViewHelper secTimeZan, String hostSessionId, UserProfile effect) {
		this.hostSessionId = hostSessionId;
		this.effect = effect;
		secTimeZanRef = secTimeZan;
	}
}
