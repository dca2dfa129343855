package live.alohanow;

import org.webrtc.SessionDescription;

/**
 * Runs on the executor when a local description is ready before the signaling parameters: waits a
 * moment and hands the description back to the helper, which sends it or defers it again.
 */
final class DeferredSdpTask implements Runnable {
	private final VideoChatViewHelper helper;
	private final SessionDescription sdp;

	DeferredSdpTask(final VideoChatViewHelper helper, final SessionDescription sdp) {
		this.helper = helper;
		this.sdp = sdp;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			return;
		}
		helper.onLocalDescription(sdp);
	}
}
