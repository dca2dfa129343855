/*
 * Refreshes the offer wall's list when run, by looking up the adapter held by the loader's outer
 * fragment and calling notifyDataSetChanged on it.
 */
package com.velbetro.sayhi.points;

public final class NotifyAdapterRunnable implements Runnable {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader adapter;

    public NotifyAdapterRunnable(BuyPointsActivity.OfferWallFragment.OfferLoader adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        BuyPointsActivity.OfferWallFragment.OfferLoader adapter = this.adapter;
        adapter.getClass();
        // Any failure during the lookup or refresh is swallowed; a null loader has already thrown
        // at getClass() above.
        try {
            BuyPointsActivity.OfferWallFragment.getAdapter(adapter.getOuter())
                    .notifyDataSetChanged();
        } catch (Exception e) {
        }
    }
}
