/*
 * When an asynchronous background load finishes, reruns the same view update with the callback
 * turned off, so the refresh happens once more and does not loop; resultCode is not checked.
 */
package live.alohanow;

import callback.UpdateCallback;

final class ViewUpdateCallback implements UpdateCallback {
	final ViewUpdateTask task;

	ViewUpdateCallback(ViewUpdateTask task) {
		this.task = task;
	}

	@Override
	public final void onUpdate(final int resultCode, final Object obj) {
		try {
			VideoChatViewHelper.requestViewUpdate(task.helper, task.loadEffects, task.loadOverlay, false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
