/*
 * Scroll listener that asks OfferWallSdk for more offers when the scroll state changes and
 * layoutManager.n() reaches adapter.a() minus one. The activity's loading flag keeps a second load
 * from starting until the update listener clears it.
 */
package common.utils.dsp;

import android.support.v7.widget.RecyclerView;

final class OfferWallActivity$1 extends RecyclerView.OnScrollListener {
    final OfferWallActivity activity;

    OfferWallActivity$1(OfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // load more once the last item is reached
        if (activity.layoutManager.n() >= activity.adapter.a() - 1)
            if (!activity.loading) {
                activity.loading = true;
                OfferWallSdk.load(activity, true, false, activity.wallData, activity.updateListener);
            }
    }
}
