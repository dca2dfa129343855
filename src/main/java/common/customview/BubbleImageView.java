/*
 * Draws the image view's bitmap center-cropped and clipped to a speech-bubble outline, a rounded
 * rectangle with a triangular arrow on its left or right side. The arrow side is chosen from
 * mArrowPosition and the layout direction. calculateDrawableSizes picks the bitmap, computes a
 * center-crop matrix and asks calculate to build the outline path in bitmap coordinates. drawShape
 * lazily wraps that bitmap in a BitmapShader, applies the matrix and a pressed or disabled look,
 * and paints the path. Changing the image, the drawable state or the arrow position clears the
 * shader, so shader and path are rebuilt on the next draw. When no shader can be built, onDraw
 * falls back to plain ImageView drawing.
 */
package common.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import live.alohanow.R;

import app.effect.AvatarCache;

import app.billing.AppUtils;

public class BubbleImageView extends AppCompatImageView {
    /**
     * Height of the arrow triangle in dp; it is also half the width of the triangle's base.
     */
    private static final int DEFAULT_HEIGHT_DIP = 7;
    /**
     * Scales each RGB channel by 0xCC/0xFF (about 80%) and adds 1, which darkens the image while
     * it is pressed.
     */
    private final ColorFilter _pressedFilter;
    /**
     * An alpha of 100 out of 255 is used when the view is disabled.
     */
    private final int _disabledAlpha;

    protected final Paint imagePaint;
    protected final Matrix matrix;
    /**
     * A null shader means the shader and path must be rebuilt at the next draw.
     */
    protected BitmapShader shader;
    private final Path path;
    private int triangleHeightPx;
    private int mOffset;
    private final RectF RECT_F;

    private int borderWidth;

    private ArrowPosition mArrowPosition = ArrowPosition.START;

    public BubbleImageView(Context context) {
        this(context, null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _pressedFilter    = new LightingColorFilter(0xFFCCCCCC, 1);
        _disabledAlpha = 100;

        path = new Path();
        borderWidth = 0;
        matrix = new Matrix();
        RECT_F = new RectF();

        triangleHeightPx = AppUtils.dpToPx(context, DEFAULT_HEIGHT_DIP);
        mOffset = triangleHeightPx;
        // The final offset is 20dp; the arrow's center sits this far plus one triangle height
        // below the bubble's top.
        mOffset = AppUtils.dpToPx(context, 20);

        imagePaint = new Paint();
        imagePaint.setAntiAlias(true);
    }

    /**
     * Builds the path in bitmap coordinates because the matrix later scales it, so screen-pixel
     * sizes are divided by scale; dx and dy are the crop offsets (zero or negative), so (-dx, -dy)
     * is the visible top-left corner.
     */
    private void calculate(int bitmapWidth, int bitmapHeight, float layoutWidth, float layoutHeight,
                           float scale, float dx, float dy) {
        path.reset();

        // Top left point X,Y.
        float topLeftX = -dx;
        float topLeftY = -dy;

        // Triangle height
        float bubbleHeight = triangleHeightPx / scale;

        // The visible extent in bitmap units; for example, a bitmap 200 wide with dx = -50 shows
        // 100 columns.
        float bitmapSizeWidth = bitmapWidth + 2 * dx;
        float bitmapSizeHeight = bitmapHeight + 2 * dy;
        float bubbleVOffset = mOffset / scale;
        float bubbleYPoint = topLeftY + bubbleHeight + bubbleVOffset;

        // The triangle lies outside the rectangle and only touches its edge, so the even-odd rule
        // still fills both shapes.
        path.setFillType(Path.FillType.EVEN_ODD);

        // The arrow side follows the arrow position and the layout direction.
        if ((ArrowPosition.START.equals(mArrowPosition)
                && ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_LTR) ||
                (ArrowPosition.END.equals(mArrowPosition)
                        && ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL)) {
            // Arrow on the left side.
            float rectLeftX = topLeftX + bubbleHeight;
            float rightX = rectLeftX + bitmapSizeWidth - bubbleHeight;
            float rightY = topLeftY + bitmapSizeHeight;

            RECT_F.set(rectLeftX, topLeftY, rightX, rightY);

            // The corner radius is one sixteenth of the bitmap width; for example, a width of 320
            // gives a radius of 20 bitmap pixels.
            path.addRoundRect(RECT_F, bitmapWidth >> 4, bitmapWidth >> 4, Path.Direction.CW);

            // The triangle's tip is on the outer edge, and its base runs along the rectangle's
            // edge from bubbleYPoint - bubbleHeight to bubbleYPoint + bubbleHeight.
            path.moveTo(topLeftX, bubbleYPoint);
            path.lineTo(rectLeftX, bubbleYPoint-bubbleHeight);
            path.lineTo(rectLeftX, bubbleYPoint+bubbleHeight);
            path.lineTo(topLeftX, bubbleYPoint);
        } else {
            // Arrow on the right side.
            float arrowX = topLeftX + bitmapSizeWidth;
            float rightX = arrowX - bubbleHeight;
            float rightY = topLeftY + bitmapSizeHeight;

            RECT_F.set(topLeftX, topLeftY, rightX, rightY);

            path.addRoundRect(RECT_F, bitmapWidth >> 4, bitmapWidth >> 4, Path.Direction.CW);

            path.moveTo(arrowX, bubbleYPoint);
            path.lineTo(rightX, bubbleYPoint-bubbleHeight);
            path.lineTo(rightX, bubbleYPoint+bubbleHeight);
            path.lineTo(arrowX, bubbleYPoint);
        }
    }

    /**
     * Calculates the size of <code>source</code> with
     * respect to <code>destination</code> for center crop.
     */
    private Bitmap calculateDrawableSizes() {
        // Without a drawable, the zimg_photo placeholder is decoded once and kept in AvatarCache
        // under its resource id string; with a drawable, only a BitmapDrawable frame is usable,
        // and any other kind gives null with the path cleared.
        Bitmap bitmap = null;

        if (getDrawable() == null) {
            String bitmapKey = String.valueOf(R.drawable.zimg_photo);
            bitmap = AvatarCache.getBitmap(bitmapKey);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zimg_photo);
                if (bitmap != null) {
                    AvatarCache.putBitmap(bitmapKey, bitmap);
                } else {
                    bitmap = null;
                }
            }
        } else {
            // getCurrent resolves state-list or level drawables to the child that is currently
            // active.
            Drawable drawable = getDrawable().getCurrent();
            if (drawable != null && drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }

        if (bitmap != null) {
            final int bitmapWidth = bitmap.getWidth();
            final int bitmapHeight = bitmap.getHeight();

            // Bitmap value has a negative value or zero that is not normal.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                path.reset();
                return null;
            }

            final float layoutWidth = Math.round(getWidth() - (borderWidth << 1));
            final float layoutHeight = Math.round(getHeight() - (borderWidth << 1));

            // Offset of the cropped bitmap's top left point, half the difference
            // between the scaled bitmap and the display size.
            float left = 0;
            float top = 0;

            float scale;
            float scaleWidth = layoutWidth / (float) bitmapWidth;
            float scaleHeight = layoutHeight / (float) bitmapHeight;

            // Compares aspect ratios by cross-multiplication; for example, a 200x100 bitmap in a
            // 100x100 layout gives 20000 > 10000, so scale is 1 and left = round((100 - 200) / 2)
            // = -50, which shows columns 50 to 150.
            if (bitmapWidth * layoutHeight > layoutWidth * bitmapHeight) {
                scale = scaleHeight;
                left = Math.round(((layoutWidth / scale) - bitmapWidth) / 2.0f);
            } else {
                scale = scaleWidth;
                top = Math.round(((layoutHeight / scale) - bitmapHeight) / 2.0f);
            }

            // The crop offset is applied in bitmap units before scaling, and the border shift is
            // applied in view pixels after it.
            matrix.setScale(scale, scale);
            matrix.preTranslate(left, top);
            matrix.postTranslate(borderWidth, borderWidth);
            calculate(bitmapWidth, bitmapHeight, layoutWidth, layoutHeight, scale, left, top);

            return bitmap;
        }

        path.reset();
        return null;
    }

    /**
     * Returns false when nothing can be drawn, so onDraw lets ImageView draw normally.
     */
    private boolean drawShape(Canvas canvas) {
        if (shader == null) {
            Bitmap bitmap = calculateDrawableSizes();
            if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                imagePaint.setShader(shader);
            }
        }

        if (shader == null || getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }

        canvas.save();
        canvas.concat(matrix);

        // The pressed filter applies only while the view is enabled; a disabled view draws at
        // reduced alpha with no filter.
        int[] states = getDrawableState();

        boolean statEnabled = false;
        boolean statPressed = false;

        for (int state : states) {
            if (state == android.R.attr.state_enabled) {
                statEnabled = true;
            } else if (state == android.R.attr.state_pressed) {
                statPressed = true;
            }
        }

        if (statEnabled && statPressed) {
            imagePaint.setColorFilter(_pressedFilter);
            imagePaint.setAlpha(255);
        } else if (!statEnabled) {
            imagePaint.setColorFilter(null);
            imagePaint.setAlpha(_disabledAlpha);
        } else{
            imagePaint.setColorFilter(null);
            imagePaint.setAlpha(255);
        }

        // Only the bubble path is painted, which clips the shader's bitmap to that outline.
        canvas.drawPath(path, imagePaint);
        canvas.restore();

        return true;
    }

    /**
     * Unlike resetShape, this does not call invalidate and relies on the ImageView setter to
     * request the redraw.
     */
    private void onImageDrawableReset() {
        shader = null;

        if (imagePaint != null) {
            imagePaint.setShader(null);
        }
    }

    private void resetShape() {
        shader = null;

        if (imagePaint != null) {
            imagePaint.setShader(null);
        }

        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Any drawable-state change rebuilds the shader and path and triggers a redraw.
        resetShape();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawShape(canvas)) {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputes the matrix and path for the new size while keeping the shader; when the
        // shader is null, the next draw builds all of it anyway.
        if (shader != null) {
            calculateDrawableSizes();
        }
    }

    public void setArrowPosition(ArrowPosition position) {
        // A null position is ignored and keeps the current side.
        if (position != null) {
            mArrowPosition = position;
            resetShape();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        onImageDrawableReset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        onImageDrawableReset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        onImageDrawableReset();
    }

    public enum ArrowPosition {
        START, END
    }
}
