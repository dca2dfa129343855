/*
 * Runs on the UI thread for OverlayUpdateListener and draws the effect's background into the
 * helper's local frame, passing true for call type 0. No callback is passed, so no further reload
 * is chained; failures are only logged.
 */
package live.alohanow;

import app.effect.EffectItem;

final class OverlayUpdateTask implements Runnable {
	final OverlayUpdateListener listener;

	OverlayUpdateTask(OverlayUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		try {
			EffectItem overlay = listener.effect;
			VideoChatViewHelper parent = listener.helper;
			overlay.setBackground(VideoChatViewHelper.getActivity(parent), VideoChatViewHelper.getLocalFrame(parent),
				VideoChatViewHelper.getCallType(parent) == 0, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
