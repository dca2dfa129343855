/*
 * Defers a call to AccountSession.sendFeedback with the target id, message id, retry delay, sent
 * flag and listener captured at construction.
 */
package app.chatutil;

public final class ScheduledCallTask implements Runnable {

	public final com.velbetro.sayhi.AccountSession owner;
	public final String name;
	public final String  key;
	public final String  extra;
	public final long    delay;
	public final boolean   flag;
	public final ResultCallback callback;
	public ScheduledCallTask(final com.velbetro.sayhi.AccountSession chatService,
			final String targetId,
			final String messageId,
			final long retryDelay,
			final boolean isSent,
			final ResultCallback listener) {
		this.owner = chatService;
		this.name = targetId;
		this.key = messageId;
		// The only constructor takes no value for extra, so sendFeedback always receives null for
		// it.
		this.extra = null;
		this.delay = retryDelay;
		this.flag = isSent;
		this.callback = listener;
	}

	@Override
	public void run() {
		com.velbetro.sayhi.AccountSession.sendFeedback(owner, name, key, extra,
				delay, flag, callback);
	}
}
