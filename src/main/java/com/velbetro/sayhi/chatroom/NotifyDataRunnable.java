/*
 * Posted to the UI thread by the history screen's reloadCallback; the field named adapter holds
 * the activity itself, and the adapter is looked up through getAdapter only when run, after
 * fetched records were appended.
 */
package com.velbetro.sayhi.chatroom;

public final class NotifyDataRunnable implements Runnable {
    public final ShowExchangeHistoryActivity adapter;

    public NotifyDataRunnable(ShowExchangeHistoryActivity activity) {
        adapter = activity;
    }

    @Override
    public final void run() {
        final ShowExchangeHistoryActivity activity = adapter;
        try {
            ShowExchangeHistoryActivity.getAdapter(activity).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
