/*
 * Holds an image's id, package name and location. loadBackground sets an ImageView background from
 * the first source that has the image: the in-memory AvatarCache, then a private file named from
 * the url, then a download queued on AccountSession.executor.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import app.billing.AppUtils;

import com.velbetro.sayhi.AccountSession;

import common.customview.MyBackgroundDrawable;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public final class ImageRef {
	public final String location;
	private final String id;
	private final String packageName;
	public ImageRef(final String theId, final String packName, final String loc) {
		id = theId;
		packageName = packName;
		location = loc;
		if (packName.indexOf(".buildin.") > 0) {
		} else if ( packName.equals( "com.velbetro.sayhi" ) ) {
		}
	}

	public static void loadBackground(final Activity a, final ImageView iv, final String url) {
		Bitmap bmp = AvatarCache.getBitmap(url);
		if ( bmp == null ) {
			// The local file name keeps only what follows the url's last dot, so "pic.12345" gives
			// "pluginroid_12345"; a url with no dot is used as the name itself.
			int p = url.lastIndexOf('.');
			final String file;
			if ( p != -1 ) {
				file = "pluginroid_" + url.substring(p + 1);
			} else {
				file = url;
			}
			FileInputStream fis = null;
			try {
				fis = a.openFileInput(file);
				bmp = BitmapFactory.decodeStream(new BufferedInputStream( fis ) );
				if (bmp != null) {
					// Caching under the url means the next call for the same url takes the cache
					// branch and reads no file.
					AvatarCache.putBitmap(url, bmp);
					final MyBackgroundDrawable background = new MyBackgroundDrawable(new BitmapDrawable(a.getResources(), bmp));
					iv.setBackgroundDrawable(background);
				}
			} catch (final FileNotFoundException e) {
				// The background is cleared before any download, so the view shows nothing until
				// ImageDownloadTask sets the fetched image.
				iv.setBackgroundDrawable(null);
				if (file != null && file.length() != 0 && AppUtils.isNetworkConnected( a )) {
					// No download is queued while a task for this file is running or after an
					// earlier fetch came back empty, since both leave the name in blockedIds.
					if (!AccountSession.blockedIds.contains(file)) {
						AccountSession.executor.execute(new ImageDownloadTask(a, iv, file, url));
					}
				}
			} catch (final IllegalArgumentException e) {
				// A name holding a path separator is no private file name.
				e.printStackTrace();
			} finally {
				try {
					if ( fis != null )
						fis.close();
				}catch (Exception e) {
				}
			}
		} else {
			final MyBackgroundDrawable background = new MyBackgroundDrawable( new BitmapDrawable( a.getResources(), bmp ) );
			iv.setBackgroundDrawable(background);
		}
		
	}

	public String getId() {
		return id;
	}
	public String getPackageName() {
		return packageName;
	}

	@Override
	public boolean equals(final Object o ) {
		final String key =  packageName;

		// Only packageName is compared; id and location play no part.
		return key.equals( ( (ImageRef) o).packageName );
	}

}
