/*
 * Makes sure an image file exists in app-private storage, then sends a text notification through
 * the PushHandler's MessageBroadcaster with the record's timestamp (or now), the requesting
 * profile and the label. If the file is not there, it is first downloaded and scaled from the
 * given folder.
 */
package app.chatutil;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.InputStream;

import app.billing.AnimationLoader;
import app.billing.AppUtils;
import app.effect.JsonRecord;
import app.effect.UserProfile;

public final class FileCacheTask implements Runnable {

	public final PushHandler owner;
	public final String	   name;
	public final String	   path;
	public final UserProfile request;
	public final String	   label;
	public final JsonRecord   source;
	public final String	   folder;

	public FileCacheTask(final PushHandler handler, final String imageName, final String filePath,
			final UserProfile requester, final String dbName, final JsonRecord record,
			final String directory) {
		
		super();
		this.owner = handler;
		this.name = imageName;
		this.path = filePath;
		this.request = requester;
		this.label = dbName;
		this.source = record;
		this.folder = directory;
	}

	@Override
	public void run() {
		String	    filePath		= this.path;
		UserProfile requester       = this.request;
		String		picPath = this.label;
		JsonRecord		result = this.source;
		String		filePath2		= this.folder;
		

		PushHandler s = this.owner;
		
		MessageBroadcaster notify = s.extractIds;

		Context context = s.context;
		new AnimationLoader(context, name);

		try {
			// Opening the file only checks that it exists; the stream is closed at once and a
			// failure to close is ignored.
			final InputStream is = context.openFileInput(filePath);
			try {
				is.close();
			} catch (Exception e) {
			}
			notify.notifyText(
					result.getTimestampOrNow(),
					requester, picPath);
		} catch (FileNotFoundException e1) {
			// Not stored locally yet: fetch it first
			try {
				// If the download fails, the exception is printed and no notification is sent.
				AppUtils.downloadScaledImage(context, filePath2, filePath);
				notify.notifyText(
						result.getTimestampOrNow(),
						requester, picPath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
}
