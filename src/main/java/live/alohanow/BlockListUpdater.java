/*
 * Runnable that carries one of two UI updates, chosen by kind. Kind 0 appends a loaded list to a
 * block-list activity's data and refreshes its adapter. Any other kind hands a byte array to a
 * voice recorder fragment. The constructor stores kind, payload and extra, and run casts both
 * objects to the types that its kind expects.
 */
package live.alohanow;

import java.util.ArrayList;

public final class BlockListUpdater implements Runnable {
	public final Object payload;
	public final Object extra;

	public final void run() {
		switch (kind) {
			case 0:
				// For kind 0 the payload must be a LoadCallback, and its outer field supplies the
				// activity to update.
				var activity = ((BlockListActivity.LoadCallback) payload).outer;

				try {
					// a null or String result carries no new entries
					if (extra != null && !(extra instanceof String)) {

						var items = (ArrayList) extra;

						BlockListActivity.getBlockedUsers(activity).addAll(items);
						BlockListActivity.getAdapter(activity).notifyDataSetChanged();
						// clearLoading is called only when at least one item arrived, so an empty
						// list leaves the loading state in place.
						if (items.size() > 0) BlockListActivity.clearLoading(activity);
					} else {
						// The adapter is still refreshed here so the list redraws even when
						// nothing was added.
						BlockListActivity.getAdapter(activity).notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return;
			default:
				// Any kind other than 0 lands here, so the payload must be a VoiceRecorderFragment
				// and extra must be a byte array (or null), or the casts throw ClassCastException.
				VoiceShowActivity.VoiceRecorderFragment.setRecordedAudio((VoiceShowActivity.VoiceRecorderFragment) payload, (byte[]) extra);
				return;
		}
	}

	public BlockListUpdater(int k, Object p, Object e) {
		kind = k;
		payload = p;
		extra = e;
	}

	public final int kind;
}
