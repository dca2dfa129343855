/*
 * Handles the match result from the CallRunnable queued by CallSettings.requestCall. On success it
 * starts a voice call for the returned room; otherwise it reports the error code through
 * ChatHelper.
 */
package app.ui.callbacks;

import android.app.Activity;

import live.alohanow.MainActivity;

import org.json.JSONObject;

import com.velbetro.sayhi.ChatHelper;

import app.effect.ProfileInfo;

import callback.UpdateCallback;

final class MatchResponseCallback implements UpdateCallback {
	final CallSettings matchFlow;
	final Activity activity;
	final boolean videoCall;

	MatchResponseCallback(CallSettings matchFlow, MainActivity activity) {
		this.matchFlow = matchFlow;
		this.activity = activity;
		// Always false, so every call started from a match carries VIDEO_CALL false.
		this.videoCall = false;
	}

	@Override
	public void onUpdate(int code, Object data) {
			final Activity activity = this.activity;
				if (code == 0) {
				try {
					JSONObject jsonRet = (JSONObject) data;

					String roomId = null;
					ProfileInfo pi = null;

					// "d" is required. If it is missing, the JSONException is caught and printed,
					// no call starts, and the CallSettings pending flag stays set.
					roomId = jsonRet.getString("d");
					// The optional "u" object is parsed into a profile and saved before the call
					// starts; without it pi stays null.
					if(jsonRet.has("u")) {
						jsonRet = jsonRet.getJSONObject("u");
						pi = ProfileInfo.fromJson(jsonRet);
						ChatHelper.saveUser(activity.getContentResolver(), pi.getUser());
					}
					this.matchFlow.startCallActivity(0,  this.activity, null, pi, roomId, this.videoCall);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				ChatHelper.handleConnectionError(code, activity);
			}
	}
}
