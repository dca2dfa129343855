package provider;

import android.net.Uri;

/**
 * Match history rows, served by live.alohanow.provider.MatchHistoryProvider.
 */
public final class RecordContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.MatchPad/notes");

	private RecordContract() {
	}
}
