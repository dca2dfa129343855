/*
 * Posted to the UI thread by AdapterUpdateListener so the history adapter rebinds every row, for
 * example after a thumbnail load; any exception from the notify is ignored.
 */
package com.velbetro.sayhi.chatroom;

public final class NotifyAdapterRunnable implements Runnable {
    public final ShowExchangeHistoryActivity.HistoryAdapter adapter;

    public NotifyAdapterRunnable(ShowExchangeHistoryActivity.HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {}
    }
}
