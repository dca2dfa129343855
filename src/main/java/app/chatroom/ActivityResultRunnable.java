/*
 * Ends a BkgTemplateActivity according to the outcome code. Code 0 sets RESULT_OK with an intent
 * extra and finishes the activity. Any other code shows a short retry-later toast and leaves the
 * activity open.
 */
package app.chatroom;

import android.app.Activity;
import android.content.Intent;

import com.dorraro.voice.BkgTemplateActivity;

import app.billing.AppUtils;
import live.alohanow.R;

public final class ActivityResultRunnable implements Runnable {

	public final BkgTemplateActivity activity;
	public final int resultCode;

	public ActivityResultRunnable(BkgTemplateActivity activity, int i) {
		this.activity = activity;
		resultCode = i;
	}

	@Override
	public final void run() {
		Activity activity = this.activity;
		String[] strs = BkgTemplateActivity.bkgCodes;
		// Calling getClass() on a null activity throws NullPointerException before any result is
		// set.
		activity.getClass();
		if (resultCode == 0) {
			Intent intent = new Intent();
			intent.putExtra("live.aha.dt", "");
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} else {
			AppUtils.showShortToast(R.string.error_try_later, activity);
		}
	}
}
