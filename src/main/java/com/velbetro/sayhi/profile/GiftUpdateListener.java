/*
 * Receives gift-list load results: code 0 with non-null data posts a ReloadTask, any other code
 * posts a ClearLoadingTask, both on the activity's UI thread, while code 0 with null data posts
 * nothing.
 */
package com.velbetro.sayhi.profile;

import callback.UpdateCallback;

final class GiftUpdateListener implements UpdateCallback {
    final ReceivedGiftsActivity activity;

    GiftUpdateListener(ReceivedGiftsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onUpdate(int what, Object obj) {
		if(what == 0) {
			if(obj == null) return;
			activity.runOnUiThread(new ReloadTask(this));
		} else {
			activity.runOnUiThread(new ClearLoadingTask(this));
	    }
    }
}
