/*
 * LinearLayoutManager built with a null context, the given orientation and no reverse layout. It
 * turns off predictive item animations and swallows IndexOutOfBoundsException from a layout pass,
 * so a mismatch between adapter data and layout state skips that pass instead of crashing.
 */
package live.alohanow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class SafeLinearLayoutManager extends LinearLayoutManager {

	public SafeLinearLayoutManager(int i) {
		super(null, i, false);
	}

	@Override
	public boolean supportsPredictiveItemAnimations() {
		// Returning false keeps RecyclerView from running the extra pre-layout pass that
		// predictive animations need.
		return false;
	}

	@Override
	public void onLayoutChildren(RecyclerView.Recycler rv, RecyclerView.State state) {

		try {
			super.onLayoutChildren(rv, state);
		}
		catch (IndexOutOfBoundsException e) {
			// index errors during layout are ignored
		}
	}
}
