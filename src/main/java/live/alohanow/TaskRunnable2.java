package live.alohanow;

import android.app.Activity;

import app.billing.AppUtils;

/**
 * kind 0 resets an adapter, 1 clears the remote renderer's background to transparent, others show the storage
 * error toast.
 */
public final class TaskRunnable2 implements Runnable {
	@Override
	public final void run() {
		switch(kind) {
			case 0:
				FilterPanel.EffectAdapter.resetScroll((FilterPanel.EffectAdapter) payload);
				return;
			case 1: {
				var v = ((VideoChatViewHelper.OverlayCallback) payload).outer.remoteRenderer;
				if (v != null) { v.setBackgroundColor(0); }
				break;
			}
			default:
				var activity = (Activity) payload;
				AppUtils.showShortToast(R.string.error_sdcard_not_available, activity);
				return;
		}
	}

	public final int kind;
	public final Object payload;

	/**
	 * The arguments come as payload then kind, unlike the field order.
	 */
	public TaskRunnable2(Object p ,int k) { kind = k; payload = p;}
}
