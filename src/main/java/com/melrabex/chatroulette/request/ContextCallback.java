/*
 * Wraps an UpdateCallback so that a value of 0 schedules a DismissDialogTask, with the wrapped
 * callback and text, on the activity's UI thread; any other value, or a destroyed or finishing
 * activity, does nothing.
 */
package com.melrabex.chatroulette.request;

import android.app.Activity;

import callback.UpdateCallback;
import resourcenames.DismissDialogTask;

public final class ContextCallback implements UpdateCallback {

	public final UpdateCallback callback;
	public final String text;
	public final Activity activity;
	
	public ContextCallback(final Activity activity, final UpdateCallback callback, final String text){
		this.activity = activity;
		this.callback = callback;
		this.text = text;
	}
	
	@Override
	public void onUpdate(int value, Object result) {
		final Activity activity = this.activity;
		if(!activity.isDestroyed() && !activity.isFinishing() && value == 0){
			activity.runOnUiThread(new DismissDialogTask(1, callback, text));
		}
	}
}
