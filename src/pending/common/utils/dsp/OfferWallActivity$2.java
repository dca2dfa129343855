/*
 * Update listener for offer wall loads. Type 0 stops the refresh spinner, calls adapter.f() and
 * clears loading on the UI thread. Types 103 and 19235 show the not-connected and
 * network-unavailable messages, and other types are ignored.
 */
package common.utils.dsp;

import com.melrabex.chatroulette.common.UpdateListener;

import app.billing.AppUtils;

import live.alohanow.R;

final class OfferWallActivity$2 implements UpdateListener {
    final OfferWallActivity activity;

    OfferWallActivity$2(OfferWallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int type, Object obj) {
        if (type == 0) {
            // The UI changes are posted with runOnUiThread, so the callback can arrive on any
            // thread.
            activity.runOnUiThread(() -> finishRefresh());
        } else if (type == 103) {
            AppUtils.showMessage(activity, R.string.error_not_connected);
        } else if (type == 19235) {
            AppUtils.showMessage(activity, R.string.error_network_not_available);
        }
    }

    private void finishRefresh() {
        try {
            activity.swipeRefresh.setRefreshing(false);
            activity.adapter.f();
            activity.loading = false;
        } catch (Exception e) {
        }
    }
}
