/*
 * Update callback that posts a UiUpdateRunnable to the activity's UI thread. Type 0 casts to
 * DailyBonusActivity with tag 1; any other type casts to VoiceShowActivity with tag 2.
 */
package app.ui.callbacks;

import android.app.Activity;

import callback.UpdateCallback;

import live.alohanow.DailyBonusActivity;
import live.alohanow.VoiceShowActivity;

import app.chat.request.UiUpdateRunnable;

public final class ShowUiUpdateCallback implements UpdateCallback {
	private final int type;//0-DailyBonus
	private final Activity activity;
	public ShowUiUpdateCallback(Activity activity, int type) {
		this.type = type;
		this.activity=activity;
	}
	@Override
	public void onUpdate(int value, Object data) {
		switch(this.type) {
		case 0: 
		{
			DailyBonusActivity dailyBonusActivity = (DailyBonusActivity) this.activity;
			// The value and data are forwarded unfiltered, so the runnable handles failures too;
			// an activity of the wrong class throws ClassCastException.
			dailyBonusActivity.runOnUiThread(new UiUpdateRunnable(dailyBonusActivity, value, data, 1));
		}
		break;
		default:
		{
			VoiceShowActivity VoiceRecorderActivity = (VoiceShowActivity) this.activity;
			VoiceRecorderActivity.runOnUiThread(new UiUpdateRunnable(VoiceRecorderActivity, value, data, 2));
		}
		break;
		}
	}

}
