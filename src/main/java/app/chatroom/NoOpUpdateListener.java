/*
 * Satisfies the UpdateCallback interface while discarding both the status and the data of every
 * update.
 */
package app.chatroom;

import callback.UpdateCallback;

/** Callback that ignores updates. */
public final class NoOpUpdateListener implements UpdateCallback {

	public NoOpUpdateListener() { super(); }

	@Override
	public final void onUpdate(int status, Object data) {}
}
