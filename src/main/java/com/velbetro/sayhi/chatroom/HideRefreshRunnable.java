/*
 * Stops the history screen's pull-to-refresh spinner; fetchHistory posts it to the UI thread after
 * every fetch, and any exception is ignored.
 */
package com.velbetro.sayhi.chatroom;

final class HideRefreshRunnable implements Runnable {
	final ShowExchangeHistoryActivity activity;

	HideRefreshRunnable(final ShowExchangeHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			ShowExchangeHistoryActivity.getRefreshLayout(activity).setRefreshing(false);
		} catch(Exception e) {
		}
	}
}
