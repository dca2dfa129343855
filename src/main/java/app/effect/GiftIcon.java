/*
 * Describes one gift by its file name. The price is looked up once at construction. loadIcon fills
 * a two-child layout from a per-instance drawable, from the local file, or by a request through
 * ChatManager. The price table is read from resources on first use and then shared by all
 * instances, and equality depends only on the file name.
 */
package app.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

import app.billing.AppUtils;
import app.chatutil.ServerUrls;

import com.velbetro.sayhi.ChatManager;

import callback.UpdateCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import live.alohanow.R;

public final class GiftIcon {

	/**
	 * Filled lazily by getPrice; index id - 1 holds the price for gift id.
	 */
	private static int[] giftPrices;
	public static String[] giftNames;

	public static HashMap<String, BitmapDrawable> drawableCache = new HashMap<String,BitmapDrawable>();
	
	private BitmapDrawable cachedDrawable = null;

	private final String fileName;
	private final int price;

	public GiftIcon(final Context context, final String fileName) {
		this.fileName = fileName;
		this.price = getPrice(context, fileName);
	}
	

	/**
	 * The id is the text after the first underscore, or the whole name when there is none.
	 * "g-st_12" gives id 12 and price giftPrices[11], and "7" gives giftPrices[6]. An id past the
	 * end of the table gives 0, and a non-numeric id throws NumberFormatException.
	 */
	public static int getPrice(final Context ctx, final String fileName) {
		if (giftPrices == null) {
			giftPrices = ctx.getResources().getIntArray(R.array.gift_price);
		}
		final int index = fileName.indexOf("_");
		final int id;
		if(index != -1) {
			id = Integer.parseInt(fileName.substring(index+1));
		} else {
			id = Integer.parseInt(fileName);
		}
		if (giftPrices.length > (id - 1)) {
			return giftPrices[id - 1];
		}
		return 0;
	}

	

	/**
	 * Child 0 shows the icon as its background. Child 1 is visible only while no bitmap is
	 * available. The file on disk is named by the MD5 hex of fileName. A decoded drawable is kept
	 * on this instance, so later calls skip the disk. On a miss, the bytes are requested through
	 * ChatManager with the callback.
	 */
	public final void loadIcon(final Activity context, final ViewGroup layout,
			final UpdateCallback callback) {
		// A drawable decoded earlier on this instance is reused without touching the disk.
		if (cachedDrawable != null) {
			layout.getChildAt(1).setVisibility(View.GONE);
			layout.getChildAt(0).setBackgroundDrawable(cachedDrawable);
		} else {
			final String url = fileName;

			final File f = new File(ServerUrls.localDir, AppUtils.md5Hex(url));
			Bitmap bitmap = null;
			if (f.exists()) {
				try {
					final BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
					bitmap = BitmapFactory.decodeStream(bis);
					bis.close();
				} catch (final FileNotFoundException e) {
					e.printStackTrace();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
			// bitmap is null both when the file is absent and when it exists but does not decode;
			// either way the bytes are requested again.
			if (bitmap != null) {
				cachedDrawable = new BitmapDrawable(context.getResources(), bitmap);
				layout.getChildAt(1).setVisibility(View.GONE);
				layout.getChildAt(0).setBackgroundDrawable(cachedDrawable);
			} else {
				layout.getChildAt(1).setVisibility(View.VISIBLE);
				layout.getChildAt(0).setBackgroundDrawable(null);
				ChatManager.getInstance().loadCachedBytes(context, callback, url);
			}
		}
	}

	public final String getFileName() {
		return fileName;
	}
	
	public final int getPriceValue() {
        return price;
    }
	
	@Override
	public final boolean equals(final Object o) {
		// Any argument that is not a GiftIcon, null included, throws inside the try and yields
		// false.
		try {
			return fileName.equals(((GiftIcon) o).fileName);
		} catch (Exception ignored) {
			
		}
		return false;
	}

	
}
