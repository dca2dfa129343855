/*
 * Receives update results from icon loads on the offer wall and turns them into a redraw or a
 * connection toast.
 */
package com.velbetro.sayhi.points;

import app.billing.AppUtils;

import callback.UpdateCallback;

import live.alohanow.R;

final class UpdateListener implements UpdateCallback {

	final BuyPointsActivity.OfferWallFragment owner;

	UpdateListener(BuyPointsActivity.OfferWallFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onUpdate(final int result, Object data) {
		// Result 0 redraws through UpdateRunnable on the UI thread; 103 and 19235 show different
		// network errors; other results are ignored.
		if (result == 0) {
			final BuyPointsActivity.OfferWallFragment owner = this.owner;
			owner.getActivity().runOnUiThread(new UpdateRunnable(this));
		} else if (result == 103){
			final BuyPointsActivity.OfferWallFragment owner = this.owner;
			AppUtils.showLongToast(R.string.error_not_connected, owner.getActivity());
		} else if (result == 19235){
			AppUtils.showLongToast(R.string.error_network_not_available, owner.getActivity());
		}
	}

}
