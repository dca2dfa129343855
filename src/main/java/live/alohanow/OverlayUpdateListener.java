/*
 * Reapplies a saved background effect once its asynchronous load reports result code 0. The work
 * moves to the UI thread through OverlayUpdateTask, and any other result code is ignored.
 */
package live.alohanow;

import app.effect.EffectItem;

import callback.UpdateCallback;

final class OverlayUpdateListener implements UpdateCallback {
	final VideoChatViewHelper helper;
	final EffectItem effect;

	OverlayUpdateListener(VideoChatViewHelper helper, EffectItem effect) {
		this.helper = helper;
		this.effect = effect;
	}

	@Override
	public final void onUpdate(final int resultCode, final Object obj) {
		if (resultCode == 0) {
			VideoChatViewHelper.getActivity(helper).runOnUiThread(new OverlayUpdateTask(this));
		}
	}
}
