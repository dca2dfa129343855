/*
 * Background job that fetches image bytes by file name and saves them as a private app file so
 * later loads can read them locally. It then caches the decoded bitmap under the url and sets it
 * as the view's background on the UI thread. While the job runs, the name sits in
 * AccountSession.blockedIds, which ImageRef.loadBackground checks before queueing another
 * download.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.melrabex.chatroulette.request.RemoteFileFetcher;

import com.velbetro.sayhi.AccountSession;

import common.customview.MyBackgroundDrawable;

import java.io.FileOutputStream;

final class ImageDownloadTask implements Runnable {
	ImageDownloadTask(final Activity act, final ImageView iv, final String file, final String url) {
		fileName = file;
		activity = act;
		this.url = url;

		view = iv;
	}

	final Activity activity;
	final String fileName;
	final String url;
	final View view;

	@Override
	public final void run() {
		byte[] bytes = null;
		final Activity a = activity;
		AccountSession.blockedIds.add(fileName);
		try {
			bytes = RemoteFileFetcher.fetchImageBytes(fileName);
			if (bytes == null || bytes.length <= 0) {
				// the name stays blocked, so an empty download is not tried again
				return;
			}
			// Open a private file associated with this Context's application package for writing.
			final FileOutputStream fos = a.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}
		if (bytes != null) {
			final Bitmap bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			if (bm != null) {
				AvatarCache.putBitmap(url, bm);

				final MyBackgroundDrawable background = new MyBackgroundDrawable(new BitmapDrawable(a.getResources(), bm));

				// View changes must happen on the UI thread, while this job runs on the executor.
				a.runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						try {
							view.setBackgroundDrawable(background);
						} catch (Exception e) {
						}

					}
				});
			}
		}
		// Reached on every path except the empty-download return, so a later call may try this
		// name again.
		AccountSession.blockedIds.remove(fileName);
	}

}
