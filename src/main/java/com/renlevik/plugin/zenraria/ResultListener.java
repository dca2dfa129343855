package com.renlevik.plugin.zenraria;

import android.content.Intent;
import android.os.Bundle;

public final class ResultListener implements SimpleExpandableViewGroup.ExpandListener, androidx.fragment.app.f0 {
    public final Object liveData;
    public final Object resultLiveData;

    public ResultListener(Object liveData, Object resultLiveData) {
        this.liveData = liveData;
        this.resultLiveData = resultLiveData;
    }

    @Override
    public final void a(Bundle bundle, String s) {
        final androidx.lifecycle.s_2 liveData = (androidx.lifecycle.v_2) this.liveData;
        final androidx.lifecycle.v_2 resultLiveData = (androidx.lifecycle.v_2) this.resultLiveData;

        final int currentIndex = ZenraRiaFragment2.DEFAULT_VALUE;
        // Bundles without the referrer extra are ignored. Otherwise the created time written by
        // FavouriteAdapter.removeItem is compared with the shown item's timestamp, and only on a
        // match is resultLiveData touched.
        boolean hasKey = bundle.containsKey(Intent.EXTRA_REFERRER);
        if (hasKey) {
            long created = bundle.getLong(Intent.EXTRA_REFERRER);
            ZenraRiaFragment2.ZenraRiaItem item = (ZenraRiaFragment2.ZenraRiaItem) liveData.e();
            if (item != null && item.timestamp == created) {
                resultLiveData.m(false);
            }
        }
    }
}
