/*
 * Update callback that passes the status code and stored id to a type-0 ResultRunnable on the
 * activity's UI thread. The result or the error toast is therefore handled there, whatever thread
 * delivered the update; the data argument is ignored.
 */
package app.chatroom;

import android.app.Activity;

import com.dorraro.voice.BkgTemplateActivity;

import callback.UpdateCallback;

public final class BkgResultUpdater implements UpdateCallback {

	public final BkgTemplateActivity activity;
	public final String id;

	public BkgResultUpdater(BkgTemplateActivity activity, String id) {
		this.activity = activity;
		this.id = id;
	}

	@Override
	// UpdateCallback
	public final void onUpdate(int i, Object data) {
		Activity a = this.activity;
		String[] strs = BkgTemplateActivity.bkgCodes;
		a.getClass();
		a.runOnUiThread(new ResultRunnable(a, i, 0, this.id));
	}
}
