/*
 * A deferred step of the match screen: when posted, it logs the prepared message and then feeds
 * the reason and extra to MatchFlipActivity.onChannelEvent.
 */
package app.ui.callbacks;

import android.util.Log;

import live.alohanow.MatchFlipActivity;

/**
 * Posted by MatchFlipActivity.autoNext: logs the reason and moves the match on.
 */
public final class AutoNextTask implements Runnable {
	private final MatchFlipActivity activity;
	private final int reason;
	private final String extra;
	private final String logMessage;

	public AutoNextTask(MatchFlipActivity activity, int reason, String extra, String logMessage) {
		this.activity = activity;
		this.reason = reason;
		this.extra = extra;
		this.logMessage = logMessage;
	}

	@Override
	public void run() {
		// The log comes first, so the message is recorded even if handling the event fails.
		Log.i("MatchFlipActivity", this.logMessage);
		MatchFlipActivity.onChannelEvent(this.activity, this.reason, this.extra);
	}
}
