/*
 * Holds the one content URI that resolver calls use to reach the PhonebookPad authority.
 */
package provider;

import android.net.Uri;

/**
 * Phonebook contacts, served by live.alohanow.provider.PhonebookProvider.
 */
public final class ContactContract {

	public static final Uri CONTENT_URI = Uri.parse("content://live.alohanow.provider.PhonebookPad/notes");

	private ContactContract() {
	}
}
