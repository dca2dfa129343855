/*
 * Runnable with two jobs, chosen by the constructor used, which sets kind and packs its arguments
 * into shared generic fields. Kind 0 downloads a user's picture into ServerUrls.localDir and then
 * notifies through the PushHandler's broadcaster; kind 1 forwards to AccountSession.retryPing.
 */
package app.chatutil;

import app.effect.UserProfile;
import com.melrabex.chatroulette.request.RemoteFileFetcher;

public final class DeferredTask implements Runnable {

	public final int kind;
	public final Object target;
	public final String key;
	public final long timestamp;
	/**
	 * Holds a UserProfile for kind 0 and a message String for kind 1, and run casts it back to
	 * match.
	 */
	public final Object payload;

	// Downloads the user's "_s" picture, then notifies with it
	public DeferredTask(final PushHandler pushHandler, final String userId, final UserProfile user,
			final long ts) {
		
		this.kind = 0;
		this.target = pushHandler;
		this.key = userId;
		this.payload = user;
		this.timestamp = ts;
	}

	// Hands the values on to AccountSession.retryPing
	public DeferredTask(com.velbetro.sayhi.AccountSession chatService, final String userId,
			final long delayTime, final String msg) {
		
		this.kind = 1;
		this.target = chatService;
		this.key = userId;
		this.timestamp = delayTime;
		this.payload = msg;
	}

	@Override
	public void run() {
		switch (this.kind) {
		case 0:
			PushHandler handler = (PushHandler) this.target;
			UserProfile profile = (UserProfile) this.payload;
			long ts = this.timestamp;
			String userId = this.key;
			try {
				// The notification fires only if the download returns without throwing; on any
				// failure the exception is printed and the task ends without notifying.
				RemoteFileFetcher.downloadToFile(ServerUrls.localDir, userId + "_s",
						ServerUrls.s3Url + userId + "_s");
				handler.extractIds.notifyPicArrived(ts, profile, userId);
			} catch (Exception e) {
				e.printStackTrace();
				e.printStackTrace();
			}
			break;

		default:
			long delay = this.timestamp;
			String receiverId = this.key;
			String messageText = (String) this.payload;
			com.velbetro.sayhi.AccountSession.retryPing(
					(com.velbetro.sayhi.AccountSession) this.target, receiverId, delay, messageText);
			break;
		}
	}
}
