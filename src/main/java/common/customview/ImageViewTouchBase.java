/*
 * Keeps the bitmap on screen through a single image matrix. getProperBaseMatrix builds the fit,
 * the zoom and pan methods edit mSuppMatrix, and getImageViewMatrix multiplies the two each time
 * setImageMatrix is called. A bitmap set before the view has a width is queued and applied in
 * onLayout, which also refits the current bitmap on every later layout. Zoom changes clamp at
 * mMaxZoom and are followed by center() so the image stays over the view.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows a RotateBitmap fitted to the view and lets callers zoom and pan it.
 * The fit goes into a base matrix; zoom and pan go into a second matrix applied on top. Scale 1
 * is the fitted size and mMaxZoom the largest allowed.
 */
public class ImageViewTouchBase extends AppCompatImageView {

    /** Gets the bitmaps this view stops showing. */
    public interface Recycler {
        /**
         * Gets the previous bitmap only when a different one replaces it.
         */
        void recycle(Bitmap b);
    }

    /**
     * One zoomIn step multiplies the scale by 1.25 and one zoomOut step divides by it, e.g. 2.0
     * becomes 1.6.
     */
    private static final float SCALE_RATE = 1.25f;

    protected final Matrix mBaseMatrix = new Matrix();
    protected final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDisplayMatrix = new Matrix();
    private final float[] mMatrixValues = new float[9];
    /**
     * Holds the shown bitmap; a null bitmap means nothing is shown, and center, zoomIn and zoomOut
     * then return early.
     */
    protected final RotateBitmap mBitmapDisplayed = new RotateBitmap(null, 0);
    public float mMaxZoom = 3f;
    private int mThisWidth = -1;
    private int mThisHeight = -1;
    private Recycler mRecycler;
    /**
     * Queued bitmap assignment from before the first layout; onLayout runs it once.
     */
    private Runnable mOnLayoutRunnable;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setRecycler(Recycler recycler) {
        mRecycler = recycler;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mThisWidth = right - left;
        mThisHeight = bottom - top;
        // The field is cleared before running because the runnable can queue a new one, which must
        // not be wiped out afterwards.
        final Runnable r = mOnLayoutRunnable;
        if (r != null) {
            mOnLayoutRunnable = null;
            r.run();
        }
        // mSuppMatrix is left alone, so zoom and pan survive a relayout.
        if (mBitmapDisplayed.getBitmap() != null) {
            getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
            setImageMatrix(getImageViewMatrix());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while zoomed in first returns to the fitted size.
        if (keyCode == KeyEvent.KEYCODE_BACK && getScale() > 1f) {
            zoomTo(1f);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setImageBitmap(bitmap, 0);
    }

    /**
     * Hands the old bitmap to the recycler only if it differs from the new one, so setting the
     * bitmap already shown never recycles it.
     */
    private void setImageBitmap(Bitmap bitmap, int rotation) {
        super.setImageBitmap(bitmap);
        final Drawable d = getDrawable();
        if (d != null) {
            d.setDither(true);
        }
        final Bitmap old = mBitmapDisplayed.getBitmap();
        mBitmapDisplayed.setBitmap(bitmap);
        mBitmapDisplayed.setRotation(rotation);
        if (old != null && old != bitmap && mRecycler != null) {
            mRecycler.recycle(old);
        }
    }

    /** Shows nothing; the bitmap shown before goes to the recycler. */
    public void clear() {
        setImageBitmapResetBase(null, true);
    }

    public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
        setImageRotateBitmapResetBase(new RotateBitmap(bitmap, 0), resetSupp);
    }

    /** Shows the bitmap fitted to the view; resetSupp also drops any zoom and pan. */
    public void setImageRotateBitmapResetBase(final RotateBitmap bitmap, final boolean resetSupp) {
        // Each call before layout overwrites mOnLayoutRunnable, so only the latest request is
        // applied.
        if (getWidth() <= 0) {
            // Not laid out yet: fit once the size is known.
            mOnLayoutRunnable = () -> setImageRotateBitmapResetBase(bitmap, resetSupp);
            return;
        }
        // The fit is computed from the RotateBitmap passed in, since mBitmapDisplayed still holds
        // the previous one at this point.
        if (bitmap.getBitmap() != null) {
            getProperBaseMatrix(bitmap, mBaseMatrix);
            setImageBitmap(bitmap.getBitmap(), bitmap.getRotation());
        } else {
            mBaseMatrix.reset();
            setImageBitmap(null);
        }
        if (resetSupp) {
            mSuppMatrix.reset();
        }
        setImageMatrix(getImageViewMatrix());
        // Computed last because maxZoom reads the newly stored bitmap and the laid-out size.
        mMaxZoom = maxZoom();
    }

    /** Moves the image back so it covers the view, or centers it where it is smaller. */
    public void center(boolean horizontal, boolean vertical) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        final Matrix m = getImageViewMatrix();
        final RectF rect = new RectF(0, 0, mBitmapDisplayed.getBitmap().getWidth(),
                mBitmapDisplayed.getBitmap().getHeight());
        m.mapRect(rect);
        final float height = rect.height();
        final float width = rect.width();
        float deltaX = 0, deltaY = 0;
        // Example: view height 1000 and image height 600 with top 100 is the smaller case, so
        // deltaY = (1000 - 600) / 2 - 100 = 100; image height 1500 with top 50 is larger, so
        // deltaY = -50 puts its top on the view's top.
        if (vertical) {
            final int viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
        }
        if (horizontal) {
            final int viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }
        postTranslate(deltaX, deltaY);
        setImageMatrix(getImageViewMatrix());
    }

    protected float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(mMatrixValues);
        return mMatrixValues[whichValue];
    }

    /** The zoom on top of the fitted size; 1 when not zoomed. */
    public float getScale() {
        // Reading only x is enough because every zoom call here scales x and y by the same factor.
        return getValue(mSuppMatrix, Matrix.MSCALE_X);
    }

    /**
     * Example: view 1080x1920 and an unrotated 540x540 bitmap: widthScale = min(2, 3) = 2,
     * heightScale = min(3.56, 3) = 3, scale 2, giving a 1080x1080 image translated by (0, 420). w
     * and h are the rotated size, so a 90 degree turn swaps them.
     */
    private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = bitmap.getWidth();
        final float h = bitmap.getHeight();
        matrix.reset();
        // Fits the image inside the view, but never enlarges it more than 3 times.
        final float widthScale = Math.min(viewWidth / w, 3f);
        final float heightScale = Math.min(viewHeight / h, 3f);
        final float scale = Math.min(widthScale, heightScale);
        // Rotation comes first so scaling and centering act on the upright image at the origin.
        matrix.postConcat(bitmap.getRotateMatrix());
        matrix.postScale(scale, scale);
        matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
    }

    /**
     * Returns the shared mDisplayMatrix, rebuilt on each call, so a held reference changes with
     * the next call.
     */
    protected Matrix getImageViewMatrix() {
        mDisplayMatrix.set(mBaseMatrix);
        mDisplayMatrix.postConcat(mSuppMatrix);
        return mDisplayMatrix;
    }

    /** Enough zoom to see single pixels at four times their fitted size, at least 1. */
    protected float maxZoom() {
        if (mBitmapDisplayed.getBitmap() == null) {
            return 1f;
        }
        // Example: a 4000x3000 bitmap in a 1000x1000 view gives fw 4 and fh 3, so a maximum of 16;
        // a 500x500 bitmap gives 0.5 * 4 = 2.
        final float fw = (float) mBitmapDisplayed.getWidth() / (float) mThisWidth;
        final float fh = (float) mBitmapDisplayed.getHeight() / (float) mThisHeight;
        return Math.max(1f, Math.max(fw, fh) * 4);
    }

    /**
     * The target becomes a ratio of the current scale, e.g. going from 2 to 3 posts 1.5 about the
     * given point, and center() then pulls the image back over the view.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > mMaxZoom) {
            scale = mMaxZoom;
        }
        final float deltaScale = scale / getScale();
        mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /** Zooms to scale about (centerX, centerY), animated over durationMs. */
    protected void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
        // Moves linearly from the scale at call time; each frame reposts itself until durationMs
        // has passed, and the last frame uses exactly durationMs so it lands on the target, still
        // clamped by mMaxZoom. Example: 1 to 2 over 200 ms gives 0.005 per ms, so 1.5 at 100 ms.
        final float incrementPerMs = (scale - getScale()) / durationMs;
        final float oldScale = getScale();
        final long startTime = SystemClock.uptimeMillis();
        post(new Runnable() {
            @Override
            public void run() {
                final long now = SystemClock.uptimeMillis();
                final float currentMs = Math.min(durationMs, now - startTime);
                zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
                if (currentMs < durationMs) {
                    post(this);
                }
            }
        });
    }

    public void zoomTo(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /** Zooms to scale and brings (pointX, pointY) toward the middle of the view. */
    public void zoomToPoint(float scale, float pointX, float pointY) {
        // Panning first, at the current scale, puts the point at the center, and zooming about the
        // center then keeps it there unless center() must shift it at an edge.
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        panBy(cx - pointX, cy - pointY);
        zoomTo(scale, cx, cy);
    }

    public void zoomIn() {
        zoomIn(SCALE_RATE);
    }

    public void zoomOut() {
        zoomOut(SCALE_RATE);
    }

    protected void zoomIn(float rate) {
        if (getScale() >= mMaxZoom || mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        mSuppMatrix.postScale(rate, rate, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(getImageViewMatrix());
    }

    protected void zoomOut(float rate) {
        if (mBitmapDisplayed.getBitmap() == null) {
            return;
        }
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        // Never zooms out below the fitted size.
        final Matrix tmp = new Matrix(mSuppMatrix);
        tmp.postScale(1f / rate, 1f / rate, cx, cy);
        // Example: 1.1 / 1.25 would be 0.88, so the zoom is set to exactly 1; setScale about the
        // pivot also drops the pan, which center() then settles.
        if (getValue(tmp, Matrix.MSCALE_X) < 1f) {
            mSuppMatrix.setScale(1f, 1f, cx, cy);
        } else {
            mSuppMatrix.postScale(1f / rate, 1f / rate, cx, cy);
        }
        setImageMatrix(getImageViewMatrix());
        center(true, true);
    }

    /**
     * Only edits mSuppMatrix; the view shows the change after setImageMatrix, as panBy and
     * center() call it.
     */
    public void postTranslate(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
    }

    protected void panBy(float dx, float dy) {
        postTranslate(dx, dy);
        setImageMatrix(getImageViewMatrix());
    }
}
