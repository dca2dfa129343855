/*
 * Image-load callback for the history adapter: on update code 0 it posts a full
 * notifyDataSetChanged to the adapter's activity UI thread, so loaded thumbnails show.
 */
package com.velbetro.sayhi.chatroom;

import callback.UpdateCallback;

public final class AdapterUpdateListener implements UpdateCallback {
    public final ShowExchangeHistoryActivity.HistoryAdapter adapter;

    public AdapterUpdateListener(ShowExchangeHistoryActivity.HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onUpdate(final int i, Object object) {
        ShowExchangeHistoryActivity.HistoryAdapter adapter = this.adapter;
        // Only code 0 triggers a redraw; any other code is dropped.
        if(i == 0) {
            adapter.activity.runOnUiThread(new NotifyAdapterRunnable(adapter));
        }
    }
}
