/*
 * Runnable with two uses, selected by type. Type 0 completes a BkgTemplateActivity: when code is 0
 * it returns RESULT_OK with target2 as the string extra and finishes, otherwise it shows a
 * retry-later toast. Any other type reports the code and an audio file info to
 * AudioMixer.onFileInfo.
 */
package app.chatroom;

import android.app.Activity;
import android.content.Intent;

import com.dorraro.voice.BkgTemplateActivity;
import com.dorraro.voice.AgoraRtcManager;

import app.billing.AppUtils;
import io.agora.rtc.IRtcEngineEventHandler;
import live.alohanow.R;

public final class ResultRunnable implements Runnable {

	public final Object target1;
	public final Object target2;
	public final int type;
	public final int code;

	/**
	 * The argument order differs from the field order: t1, code, type, t2. BkgResultUpdater, for
	 * example, calls it as (activity, status, 0, id).
	 */
	public ResultRunnable(Object t1, int code, int type, Object t2) {
		this.type = type;
		target1 = t1;
		this.code = code;
		target2 = t2;
	}

	@Override
	public final void run() {
		Object result = target1;
		switch (type) {
			default:
				((AgoraRtcManager.AudioMixer) result).onFileInfo(code, (IRtcEngineEventHandler.AudioFileInfo) target2);
				return;
			case 0:
				Activity activity = (BkgTemplateActivity) result;
				String id = (String) target2;
				String[] resps = BkgTemplateActivity.bkgCodes;
				// getClass() fails fast with NullPointerException on a null activity, before any
				// result is set.
				activity.getClass();
				if (code == 0) {
					Intent intent = new Intent();
					intent.putExtra("live.aha.dt", id);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				} else {
					AppUtils.showShortToast(R.string.error_try_later, activity);
				}
		}
	}
}
