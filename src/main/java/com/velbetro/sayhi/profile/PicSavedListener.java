/*
 * Callback that shows a short "picture saved" toast on the held activity on every call, ignoring
 * both the result code and the data.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;

import callback.UpdateCallback;

import app.billing.AppUtils;

import live.alohanow.R;

final class PicSavedListener implements UpdateCallback {
	final Activity activity;
	PicSavedListener(Activity act) {
		activity = act;
	}
	@Override
	public final void onUpdate(int what, Object obj) {
		AppUtils.showShortToast(R.string.pic_saved, activity);
	}
}
