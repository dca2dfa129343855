/*
 * Binds a GiftHistoryDialog.DataFetchHelper and a long page key, both captured at construction, to
 * an UpdateCallback. Each result is forwarded with that key to onPageLoaded.
 */
package common.customview;

import callback.UpdateCallback;

public final class DataFetchUpdateCallback implements UpdateCallback {

    public final GiftHistoryDialog.DataFetchHelper helper;

    public final long pageKey;

    public DataFetchUpdateCallback(GiftHistoryDialog.DataFetchHelper dataFetchHelper, long j) {
        this.helper = dataFetchHelper;
        this.pageKey = j;
    }

    @Override
    public final void onUpdate(int i10, Object obj) {
        GiftHistoryDialog.DataFetchHelper.onPageLoaded(this.helper, this.pageKey, i10, obj);
    }
}
