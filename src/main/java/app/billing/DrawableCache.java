/*
 * Caches bitmaps decoded from file paths as drawables, keyed by path, and releases them in bulk.
 * loadDrawable returns the cached instance for a known path, or decodes the file and stores the
 * result. recycleAll frees the bitmaps behind the cached drawables and empties the map. Cached
 * drawables are shared by every caller, so none may be used after recycleAll.
 */
package app.billing;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import common.customview.MyBackgroundDrawable;
import common.customview.RoundDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;

public final class DrawableCache {
	private Resources resources;
	HashMap<String, Drawable> drawableCache = new HashMap<String, Drawable>();

	public DrawableCache(Context context) {
		this.resources = context.getResources();
	}

	/**
	 * An exception from any entry ends the loop, but the map is still cleared afterwards.
	 */
	public final void recycleAll() {
		final HashMap<String, Drawable> cache = drawableCache;
		try {
		for (Drawable drawable : cache.values()) {
			if (drawable instanceof BitmapDrawable) {
				((BitmapDrawable) drawable).getBitmap().recycle();
			} else if (drawable instanceof LayerDrawable) {
				// Layers 0 and 1 are cast to BitmapDrawable; a failing cast is swallowed here so
				// the loop moves on to the next entry.
				try {
					final LayerDrawable ld = ((LayerDrawable) drawable);
					((BitmapDrawable) ld.getDrawable(0)).getBitmap().recycle();
					((BitmapDrawable) ld.getDrawable(1)).getBitmap().recycle();
				} catch (Exception e) {
				}
			} else if (drawable instanceof RoundDrawable) {
				((RoundDrawable) drawable).release();
			} else if (drawable instanceof MyBackgroundDrawable) {
				((BitmapDrawable) ((MyBackgroundDrawable) drawable).getDrawable(0))
						.getBitmap().recycle();
			}
		}
		} catch (Exception e) {
			
		}
		cache.clear();
	}

	@SuppressWarnings("resource")
	public final Drawable loadDrawable(String drawablePath) {

		Drawable d = null;
		if (drawableCache.containsKey(drawablePath)) {
			return drawableCache.get(drawablePath);
		}
		File f = new File(drawablePath);
		InputStream is = null;
		try {
			is = new BufferedInputStream(new FileInputStream(f));

			final Bitmap bmp = BitmapFactory.decodeStream(is);
			// A failed decode is not cached, so the next call for the same path reads the file
			// again.
			if (bmp != null) {
				d = new BitmapDrawable(resources, bmp);
				drawableCache.put(drawablePath, d);
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ioex) {
				ioex.printStackTrace();
			}
		}
		return d;
	}

}
