/*
 * UpdateCallback whose kind decides both the host type and the action. Kind 0 treats host as a
 * FirstTimeLoginActivity and continues login from a token-info result. Any other kind treats host
 * as a VoiceShowActivity, opening the recorder fragment on code 0 and closing the activity
 * otherwise. A host of the wrong type makes the cast throw.
 */
package live.alohanow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.AppUtils;
import callback.UpdateCallback;

import com.velbetro.sayhi.AccountSession;

import java.io.File;

public final class ResultCallback implements UpdateCallback {

	@Override
	public void onUpdate(final int code, final Object obj) {
		switch (kind) {
			case 0:
				var loginActivity = (FirstTimeLoginActivity) host;
				// Login proceeds only on code 0 with a GoogleIdTokenInfo. The UI task is posted first,
				// then ProfileSaveTask runs on the shared executor.
				if (code == 0 && obj instanceof FirstTimeLoginActivity.GoogleIdTokenInfo info) {
					// DispatchRunnable kind 1 shows the please-wait progress over the login
					// activity.
					loginActivity.runOnUiThread(new DispatchRunnable(loginActivity, 1));
					AccountSession.executor.execute(new ProfileSaveTask(loginActivity, info));
				}
				break;
			default:
				var voiceActivity = (VoiceShowActivity) host;
				if (code == 0) {
					// On success the activity's content is replaced by a new recorder fragment
					// tagged "voice_create".
					var transaction = voiceActivity.getSupportFragmentManager().beginTransaction();

					var fragment = new VoiceShowActivity.VoiceRecorderFragment();
					var voiceBrief = (File) obj;
					// The path argument is set only when the file exists, so the fragment
					// otherwise starts without arguments. A null obj passes the cast and is
					// handled here, while an object that is not a File throws ClassCastException.
					if (voiceBrief != null && voiceBrief.exists()) {
						var args = new Bundle();
						args.putString("path", voiceBrief.getAbsolutePath());
						fragment.setArguments(args);
					}

					transaction.replace(android.R.id.content, fragment, "voice_create");
					transaction.commit();
				} else {
					// On any nonzero code the activity closes and an error toast is shown.
					voiceActivity.finish();
					AppUtils.showShortToast(R.string.error_try_later, voiceActivity);
				}
				break;
		}
	}

	public final AppCompatActivity host;
	public final int kind;

	public ResultCallback(AppCompatActivity host, int kind) {
		this.kind = kind;
		this.host = host;
	}
}
