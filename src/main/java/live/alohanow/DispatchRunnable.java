/*
 * Runnable meant for the UI thread that picks one action by kind: 0 refreshes a filter-panel
 * effect adapter, 1 shows the please-wait progress over an activity, and any other value refreshes
 * a likes adapter. The constructor takes the payload first and the kind second.
 */
package live.alohanow;

import android.app.Activity;

import com.velbetro.sayhi.ChatHelper;

public final class DispatchRunnable implements Runnable {
	@Override
	public final void run() {
		switch (kind) {
			case 0:
				var callback = (FilterPanel.EffectAdapter.AdapterCallback) payload;
				try {
					// Refresh failures are swallowed silently here, while the default branch logs
					// them.
					callback.outer.notifyDataSetChanged();
				} catch (Exception ignored) {
				}
				return;
			case 1:
				ChatHelper.showProgress(R.string.please_wait, (Activity) payload);
				return;
			default:
				var likersCallback = (LikesActivity.SentAdapter.RefreshCallback) payload;
				try {
					likersCallback.outer.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
		}
	}

	public final int kind;
	public final Object payload;

	public DispatchRunnable(Object p, int t) {
		kind = t;
		payload = p;
	}
}
