/*
 * Writes crystal counts to CrystalActivity on its UI thread when update code 0 arrives; obj must
 * be a long[] holding the left count at index 0 and the total at 1.
 */
package com.velbetro.sayhi.chatroom;

import callback.UpdateCallback;

final class CrystalUpdateListener implements UpdateCallback {
	private final CrystalActivity activity;

	CrystalUpdateListener(final CrystalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onUpdate(final int sub, final Object obj) {
		if (sub != 0) return;
		final Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// A wrong type or an array shorter than two throws here and is swallowed,
					// leaving both texts unchanged.
					final long[] data = (long[]) obj;
					CrystalActivity.getLeftText(activity).setText("" + data[0]);
					CrystalActivity.getTotalText(activity).setText("" + data[1]);
				} catch(Exception e){
				}
			}
		};
		activity.runOnUiThread(run);
	}

}
