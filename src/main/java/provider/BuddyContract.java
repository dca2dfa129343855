/*
 * Holds the one content URI that resolver calls use to reach the BuddyPad authority.
 */
package provider;

import android.net.Uri;

/**
 * Buddy profiles, served by live.alohanow.provider.BuddyProvider.
 */
public final class BuddyContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.BuddyPad/notes");

	private BuddyContract() {
	}
}
