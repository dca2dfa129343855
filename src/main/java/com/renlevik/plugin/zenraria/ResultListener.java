/*
 * Plays two unrelated roles, depending on what its two fields hold. As a fragment result listener,
 * both fields are MutableLiveData: when the bundle's referrer time equals the timestamp of the
 * ZenraRiaItem in the first field, false is posted to the second. As the expand listener of a
 * favourite row, it passes the new state to FavouriteAdapter.onExpandStateChanged.
 */
package com.renlevik.plugin.zenraria;

import android.content.Intent;
import android.os.Bundle;

public final class ResultListener implements SimpleExpandableViewGroup.ExpandListener, androidx.fragment.app.FragmentResultListener {
    public final Object liveData;
    public final Object resultLiveData;

    public ResultListener(Object liveData, Object resultLiveData) {
        this.liveData = liveData;
        this.resultLiveData = resultLiveData;
    }

    @Override
    public final void onFragmentResult(String s, Bundle bundle) {
        final androidx.lifecycle.LiveData liveData = (androidx.lifecycle.MutableLiveData) this.liveData;
        final androidx.lifecycle.MutableLiveData resultLiveData = (androidx.lifecycle.MutableLiveData) this.resultLiveData;

        final int currentIndex = ZenraRiaFragment2.DEFAULT_VALUE;
        // A bundle without the key, a null item or a different timestamp posts nothing. The key is
        // the one FavouriteAdapter.removeItem writes with its created time.
        boolean hasKey = bundle.containsKey(Intent.EXTRA_REFERRER);
        if (hasKey) {
            long created = bundle.getLong(Intent.EXTRA_REFERRER);
            ZenraRiaFragment2.ZenraRiaItem item = (ZenraRiaFragment2.ZenraRiaItem) liveData.getValue();
            if (item != null && item.timestamp == created) {
                // postValue lets this result reach observers even when it arrives off the main
                // thread.
                resultLiveData.postValue(false);
            }
        }
    }

    /**
     * As the expand listener of a favourite row, liveData holds the adapter and resultLiveData the
     * row's view holder.
     */
    @Override
    public final void onExpandStateChanged(int state) {
        FavouriteDialogFragment.FavouriteAdapter.onExpandStateChanged((FavouriteDialogFragment.FavouriteAdapter) this.liveData,
                (FavouriteDialogFragment.FavouriteViewHolder) this.resultLiveData, state);
    }
}
