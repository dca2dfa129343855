/*
 * Defers a call to AccountSession.handleStamp, forwarding the session, the ip as name and the
 * message text.
 */
package app.chatutil;

public final class DelayedCallTask implements Runnable {

	public final com.velbetro.sayhi.AccountSession       owner;
	public final String       name;
	public final ResultCallback       callback;
	public final int          flag;
	public final String       text;
	public final boolean      isSilent;
	public final boolean      notify;

	public DelayedCallTask(final com.velbetro.sayhi.AccountSession handler, final String ip,
			final String message) {
		this.owner = handler;
		this.name = ip;
		// The only constructor fixes the other arguments, so every run passes no callback, flag 0,
		// not silent and notify true.
		this.callback = null;
		this.flag = 0;
		this.text = message;
		this.isSilent = false;
		this.notify = true;
	}

	@Override
	public void run() {
		
		com.velbetro.sayhi.AccountSession.handleStamp(
				this.owner,
				this.name,
				this.callback,
				this.flag,
				this.text,
				this.isSilent,
				this.notify);
	}
}
