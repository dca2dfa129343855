package provider;

import android.net.Uri;

/**
 * History rows (myself, created), served by live.alohanow.provider.BlockProvider.
 */
public final class BlockContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.RecentPad/notes");

	private BlockContract() {
	}
}
