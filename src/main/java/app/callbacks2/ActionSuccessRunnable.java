/*
 * Shows a short success toast on the stored activity and then finishes it through the navigator;
 * any exception from either step is only printed.
 */
package app.callbacks2;

import android.app.Activity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import live.alohanow.R;

final class ActionSuccessRunnable implements Runnable {
	final Activity activity;

	ActionSuccessRunnable(Activity a) {
		this.activity = a;
	}

	@Override
	public final void run() {
		Activity a = activity;
		try {
			AppUtils.showShortToast(R.string.action_succeed, a);
			ActivityNavigator.finishWithTransition(a, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
