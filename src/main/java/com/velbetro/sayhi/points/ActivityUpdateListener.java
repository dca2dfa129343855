/*
 * Bridges an UpdateCallback to the offer loader: each onUpdate call is handed, with the loader and
 * activity captured at construction, to the static OfferLoader.onResponse along with the unchanged
 * request type and response.
 */
package com.velbetro.sayhi.points;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import callback.UpdateCallback;

public final class ActivityUpdateListener implements UpdateCallback {
    public final BuyPointsActivity.OfferWallFragment.OfferLoader owner;
    public final Activity activity;

    public ActivityUpdateListener(BuyPointsActivity.OfferWallFragment.OfferLoader offerLoader, FragmentActivity activity) {
        this.owner = offerLoader;
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int requestType, Object response) {
        BuyPointsActivity.OfferWallFragment.OfferLoader.onResponse(this.owner, this.activity, requestType, response);
    }
}
