/*
 * Runnable that selects an action by kind: 0 refreshes a filter-panel effect adapter, 1 refreshes
 * the received-likes adapter, and any other value calls MainPageController.fetchPoints. The
 * payload must match the cast for its kind.
 */
package live.alohanow;

public final class NotifyRunnable implements Runnable {
	@Override
	public final void run() {
		switch(kind) {
			case 0: var callback = (FilterPanel.EffectAdapter.AdapterCallback) payload;
			try {
				// Refresh errors are swallowed without logging.
				callback.outer.notifyDataSetChanged();
			} catch (Exception ignored) {
			}
			break;
			case 1:
				var likesCallback = (LikesActivity.ReceivedAdapter.RefreshCallback) payload;
				try {
					likesCallback.outer.notifyDataSetChanged();
				} catch (Exception e) { e.printStackTrace(); }
				break;
			default: MainPageController.fetchPoints((MainPageController)payload);
		}
	}

	public final int kind;
	public final Object payload;

	public NotifyRunnable(Object p , int t) { payload = p ; kind = t;}
}
