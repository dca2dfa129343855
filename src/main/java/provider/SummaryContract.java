package provider;

import android.net.Uri;

/**
 * Chat summary rows, served by live.alohanow.provider.RecentProvider.
 */
public final class SummaryContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.SummaryPad/notes");

	private SummaryContract() {
	}
}
