/*
 * Runs one of two UI updates, chosen by mode. Mode 0 refreshes the block list adapter, and only
 * when value is 0. Any other mode passes value to MainPageController.updateBadge with obj as the
 * controller.
 */
package live.alohanow;

public final class TaskRunnable implements Runnable {

	public TaskRunnable(final int value, final int mode, final Object obj) {
		this.mode = mode;
		this.obj = obj;
		this.value = value;
	}

	public final int mode;
	public final Object obj;
	public final int value;

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				// For mode 0, obj must be a BlockListChangeListener, or the cast throws.
				final BlockListActivity.BlockListChangeListener r = ((BlockListActivity.BlockListChangeListener) obj);
				if (value == 0) {
					// An adapter error is printed and swallowed, so it never escapes run().
					try {
						BlockListActivity.getAdapter(r.outer).notifyDataSetChanged();
					} catch (Exception err) {
						err.printStackTrace();
					}
				}
				break;
			}
			default: {
				MainPageController.updateBadge((MainPageController) obj, value);
				break;
			}
		}
	}
}
