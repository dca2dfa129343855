/*
 * Holds the one content URI that resolver calls use to reach the AimPad authority.
 */
package provider;

import android.net.Uri;

/**
 * Chat messages, served by live.alohanow.provider.ChatProvider.
 */
public final class ChatContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.AimPad/notes");

	private ChatContract() {
	}
}
