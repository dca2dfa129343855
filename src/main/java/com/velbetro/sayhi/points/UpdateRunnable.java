/*
 * Stops the offer wall's refresh spinner and redraws its whole list, ignoring any exception raised
 * while doing so.
 */
package com.velbetro.sayhi.points;

final class UpdateRunnable implements Runnable {

	private final UpdateListener outer;

	UpdateRunnable(UpdateListener r){
		outer = r;
	}

	@Override
	public final void run() {
		UpdateListener r = outer;
		try {
			BuyPointsActivity.OfferWallFragment.getRefreshLayout(r.owner).setRefreshing(false);
			BuyPointsActivity.OfferWallFragment.getAdapter(r.owner).notifyDataSetChanged();
		} catch (Exception ignore) {}

	}

}
