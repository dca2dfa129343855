package live.alohanow;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.AppUtils;
import callback.UpdateCallback;

import com.velbetro.sayhi.AccountSession;

import java.io.File;

/**
 * host must be FirstTimeLoginActivity for kind 0 and VoiceShowActivity for any other kind, or the
 * cast fails.
 */
public final class ResultCallback implements UpdateCallback {

	@Override
	public void onUpdate(final int code, final Object obj) {
		switch (kind) {
			case 0:
				var ac = (FirstTimeLoginActivity) host;
				int defaultValue = FirstTimeLoginActivity.DEFAULT_CODE;
				// Login proceeds only on code 0 with a GoogleIdTokenInfo. The UI task is posted first,
				// then ProfileSaveTask runs on the shared executor.
				if (code == 0 && obj instanceof FirstTimeLoginActivity.GoogleIdTokenInfo info) {
					ac.runOnUiThread(new DispatchRunnable(ac, 1));
					AccountSession.executor.execute(new ProfileSaveTask(ac, info));
				}
				break;
			default:
				var voiceActivity = (VoiceShowActivity) host;
				int DEFAULT_VALUE_ = VoiceShowActivity.DEFAULT_VALUE;
				if (code == 0) {
					var transaction = voiceActivity.getSupportFragmentManager().beginTransaction();

					var f = new VoiceShowActivity.VoiceRecorderFragment();
					var voiceBrief = (File) obj;
					// The path argument is added only for an existing file; otherwise the fragment
					// starts without arguments.
					if (voiceBrief != null && voiceBrief.exists()) {
						var b = new Bundle();
						b.putString("path", voiceBrief.getAbsolutePath());
						f.setArguments(b);
					}

					transaction.replace(android.R.id.content, f, "voice_create");
					transaction.commit();
				} else {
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
