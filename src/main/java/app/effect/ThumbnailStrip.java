/*
 * Holds a labelled group of short codes read from a JSONArray and shows each one as a small image
 * in a row. showThumbnails first grows the container with ImageViews to match the number of codes
 * and hides any extra views. It then fills each view from AvatarCache, or from a file under
 * ServerUrls.localDir named by AppUtils.md5Hex of the URL. Otherwise it asks fetchAvatar to
 * download the image and report to the given callback. loadImage applies the same memory, disk and
 * network order to a single ImageView.
 */
package app.effect;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;
import app.social.ui.FlagLanguageAdapter;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

import callback.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;

public final class ThumbnailStrip {

	private final int type;

	public final String  key;
	private final String label;
	private final int    count;
	private String[] values;

	/**
	 * Copies the array into values in order; showThumbnails later turns each entry into an image
	 * URL.
	 */
	public ThumbnailStrip(int type, String label, int count, String key, JSONArray json) throws JSONException {
		this.type = type;
		this.key = key;
		this.count = count;
		this.label = label;
		final int len = json.length();
		values = new String[len];
		for(int i = 0; i < len; i++) {
			values[i] = json.getString(i);
		}
	}


	public static void loadImage(Activity activity, String url, ImageView iv, UpdateCallback iResultCallback) {
		// A null or empty URL only clears the image.
		if(url == null || url.length() == 0) {
			iv.setImageDrawable(null);
			return;
		}
		final String filename = AppUtils.md5Hex(url);
		final ExecutorService executor = AccountSession.executor;
		Bitmap bmp = AvatarCache.getBitmap(filename);
		if (bmp == null) {
			FileInputStream fis = null;
			try {
				File file = new File(ServerUrls.localDir, filename);
				if (!file.exists()) {
					// With no file on disk the view is left as it is, and the download result goes
					// only to iResultCallback.
					ChatManager.getInstance().fetchAvatar(activity, iResultCallback, url);
					return;
				}
				// The decoded bitmap is put into AvatarCache, so the next call for this URL skips
				// the file.
				bmp = BitmapFactory.decodeStream(new BufferedInputStream(fis=new FileInputStream(file)));
				AvatarCache.putBitmap(filename, bmp);
				iv.setImageBitmap(bmp);
			} catch (FileNotFoundException e1) {
				iv.setBackgroundDrawable(null);
			} finally {
				if(fis != null) {
					try {
						fis.close();
					} catch (Exception ignored) {
					}
				}
			}
		} else {
			iv.setImageBitmap(bmp);
		}

	}


	public final void showThumbnails(Activity activity, ViewGroup iconContainer, UpdateCallback imageCallback){
		final String[] countries = values;
		try {
			final int count = countries.length;
			final int added = iconContainer.getChildCount();
			// Views are only ever added, never removed. For example, 3 children and 5 codes add 2
			// views; 6 children and 4 codes add none, and the next loop hides the last 2.
			if(added < count) {
				for(int i = 0, k = count - added; i < k; i++) {
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
					layoutParams.rightMargin = layoutParams.leftMargin = AppUtils.dpToPx(activity, 2);
					iconContainer.addView(new ImageView(activity), layoutParams);
				}
			}


			final int totalCount = Math.max(iconContainer.getChildCount(), count);
			for(int i=0; i<totalCount; i++){
				if(i < count) {
					iconContainer.getChildAt(i).setVisibility(View.VISIBLE);
				}else {
					iconContainer.getChildAt(i).setVisibility(View.GONE);
				}
			}

			for(int i=0; i<count; i++){
				// Codes are lower-cased with Locale.ENGLISH so the URL does not depend on the
				// device locale, keeping "IT" as "it" under a Turkish locale.
				String url = FlagLanguageAdapter.flagBaseUrl +countries[i].toLowerCase(Locale.ENGLISH);
				String filename   = AppUtils.md5Hex(url);
				final ExecutorService executor = AccountSession.executor;
				Bitmap b = AvatarCache.getBitmap(filename);
				if(b != null){
					((ImageView) iconContainer.getChildAt(i)).setImageBitmap(b);
				}else {
					File file = new File(ServerUrls.localDir, filename);
					if(file.exists()) {
						try {
							final Bitmap bm = BitmapFactory.decodeFile(ServerUrls.localDir + filename);
							if (bm != null) {
								AvatarCache.putBitmap(filename, bm);
								((ImageView) iconContainer.getChildAt(i)).setImageBitmap(bm);
							}
						} catch (Exception e) {
							e.fillInStackTrace();
						}
					}else {
						// On a disk miss the view keeps whatever image it had, and imageCallback
						// receives the download result.
						ChatManager.getInstance().fetchAvatar(activity, imageCallback, url);
					}
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	public final int getCount() {
		return count;
	}


	public final String getLabel() {
		return label;
	}


	public final int getType() {
		return type;
	}
}
