/*
 * Draws a short white text label, either alone or under a drawable-resource bitmap. The
 * constructor picks one of two layouts from whether a resource id is given. With a nonzero id, the
 * bitmap comes from AvatarCache or is decoded and cached, and the text is centred at 10dp. With id
 * 0, the text is 12dp, bold, left-aligned and has a black shadow. draw() places everything
 * relative to the canvas origin, not getBounds().
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;

import app.billing.AppUtils;
import app.effect.AvatarCache;
import com.velbetro.sayhi.AccountSession;

public class TextDrawable extends Drawable {
	private final Paint paint;
	public String text;
	public int mDrawableRes;

	private final Context mContext;
	private final int mX, mY;

	public Bitmap mBitmap;
	public TextDrawable(Context context, String text, int ic) {
		mContext = context;
		this.text = text;
		mDrawableRes = ic;

		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		// A nonzero id selects the bitmap layout; 0 selects plain shadowed text.
		if (ic != 0) {
			// The cache key is the resource id as decimal text, so every instance using the same
			// icon shares one decoded bitmap.
			String key = String.valueOf(ic);
			ExecutorService executor = AccountSession.executor;
			Bitmap bmp = AvatarCache.getBitmap(key);
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(context.getResources(), ic);
				AvatarCache.putBitmap(String.valueOf(ic), bmp);
			}
			mBitmap = bmp;
			// x is 0 with CENTER alignment, so the text is centred on the origin, 18dp below it.
			paint.setTextAlign(Paint.Align.CENTER);
			mX = 0;
			mY = AppUtils.dpToPx(mContext, 18);
			paint.setTextSize(AppUtils.dpToPx(mContext, 10));
		} else {
			paint.setTextSize(AppUtils.dpToPx(mContext, 12));
			paint.setStyle(Paint.Style.FILL);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setFakeBoldText(true);
			paint.setShadowLayer(AppUtils.dpToPx(mContext, 6), 0F, 0F, Color.BLACK);
			mX = AppUtils.dpToPx(mContext, 2);
			mY = AppUtils.dpToPx(mContext, 13);
		}
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (mBitmap != null) {
			// The bitmap's top-left corner sits 15dp left of and 20dp above the origin. The text
			// draws with the same paint, so alpha and the colour filter affect both.
			canvas.drawBitmap(mBitmap, -AppUtils.dpToPx(mContext, 15), -AppUtils.dpToPx(mContext, 20), paint);
			canvas.drawText(text, mX, mY, paint);
		} else {
			canvas.drawText(text, mX, mY, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter filter) {
		paint.setColorFilter(filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
