/*
 * obtain builds a new badge on each call. The constructor fixes the text, text size and diameter
 * once, and draw paints a circle plus optional centred text into the bounds, or at the intrinsic
 * size from the top-left corner when the bounds are empty. Alpha and colour filter go to both
 * paints.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Red unread badge. A positive count is written in it (above 99 as "99+"); any other value, such
 * as -1, gives a plain dot.
 */
public class NewMsgDrawable extends Drawable {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int size;

    private NewMsgDrawable(Context context, int count) {
        final float density = context.getResources().getDisplayMetrics().density;
        circlePaint.setColor(0xfff44336);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        // Example at density 2: count 5 gives a 36 px badge with 22 px text; count 150 gives "99+"
        // in 16 px text, the three characters needing the smaller size; 0 or less gives a 20 px
        // dot.
        if (count > 0) {
            text = count > 99 ? "99+" : String.valueOf(count);
            size = (int) (18 * density);
            textPaint.setTextSize(text.length() > 2 ? 8 * density : 11 * density);
        } else {
            text = null;
            size = (int) (10 * density);
        }
    }

    public static NewMsgDrawable obtain(Context context, int count) {
        return new NewMsgDrawable(context, count);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        final float cx = b.isEmpty() ? size / 2f : b.exactCenterX();
        final float cy = b.isEmpty() ? size / 2f : b.exactCenterY();
        // The radius fits the shorter side, so non-square bounds still draw a round badge.
        final float r = (b.isEmpty() ? size : Math.min(b.width(), b.height())) / 2f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        if (text != null) {
            // The text is centred vertically on its ascent and descent.
            final float y = cy - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(text, cx, y, textPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because everything outside the circle stays transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
