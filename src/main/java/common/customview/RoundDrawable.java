/*
 * Draws a bitmap clipped to a rounded rectangle by painting with a BitmapShader. The corner radius
 * comes from SessionPrefs or the caller. The value 1 is reserved to mean a circle, drawn with half
 * the bitmap's shorter side as radius. The intrinsic size is a square of that shorter side.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import app.chatutil.SessionPrefs;

public class RoundDrawable extends Drawable {
    public static final int ROUND_CORNER_DPI_DEFAULT = 5;
    /**
     * Because 1 is reserved for the circle mode, a literal 1-pixel corner radius cannot be
     * requested.
     */
    public static final int ROUND_CORNER_DPI_CIRCLE = 1;

    private final RectF mRect = new RectF();
    private Bitmap mBitmap;
    private final Paint mPaint;
    private final float mCornerRadius;
    private final BitmapShader mBitmapShader;
    private int mSquareWidth;

    public RoundDrawable(Context context, Bitmap bitmap) {
        this(context, bitmap, SessionPrefs.getIconCorner(context));
    }

    public RoundDrawable(Context context, Bitmap bitmap, int cornerRadius) {
        this(context, bitmap, cornerRadius, Math.min(bitmap.getWidth(), bitmap.getHeight()));
    }

    private RoundDrawable(Context context, Bitmap bitmap, int cornerRadius, int width) {
        mCornerRadius = cornerRadius;
        mBitmap = bitmap;
        // CLAMP draws the bitmap at its own size from the top-left. If the bounds are larger, its
        // edge pixels stretch to fill them.
        mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(mBitmapShader);
        mPaint.setFilterBitmap(true);
        mSquareWidth = width;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCornerRadius == ROUND_CORNER_DPI_CIRCLE) {
            // A 100x80 bitmap gives mSquareWidth 80 and a radius of 40, a full circle when the
            // bounds are 80x80.
            canvas.drawRoundRect(mRect, (float) (mSquareWidth >> 1), (float) (mSquareWidth >> 1), mPaint);
        } else {
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // draw depends on this rectangle. Until bounds are set it is empty, so nothing is drawn.
        mRect.set(0, 0, bounds.width(), bounds.height());
    }

    @Override
    public int getIntrinsicWidth() {
        return mSquareWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSquareWidth;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the clipped corners are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public void release() {
        // Recycles the bitmap, which this drawable and any caller of getBitmap share.
        mBitmap.recycle();
    }
}
