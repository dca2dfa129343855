package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator: one dot per page in a centered row, and a solid drop for the current page.
 * While the pager is between two pages the drop stretches toward the next dot, like water
 * flowing over, and settles on it when the page is reached.
 */
public class PagerIndicatorWaterView extends View {
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF dropRect = new RectF();
    private final float radius;
    private final float spacing;
    private int pagerCount;
    private int position;
    private float offset;

    public PagerIndicatorWaterView(Context context) {
        this(context, null);
    }

    public PagerIndicatorWaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 12 * density;
        setIndicatorColor(0xffffffff);
    }

    /** The drop gets the colour, the page dots the same colour at a third of its alpha. */
    public void setIndicatorColor(int color) {
        dropPaint.setColor(color);
        dotPaint.setColor(color);
        dotPaint.setAlpha(Math.round(((color >>> 24) & 0xff) / 3f));
        invalidate();
    }

    public void setPagerCount(int count) {
        pagerCount = count;
        if (position >= count) {
            position = Math.max(0, count - 1);
            offset = 0f;
        }
        requestLayout();
        invalidate();
    }

    /** Follows the pager: the page shown on the left and how far (0 to 1) the next one is in. */
    public void setPagerCompat(int position, float offset) {
        this.position = position;
        this.offset = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = (int) (getPaddingLeft() + getPaddingRight() + Math.max(0, pagerCount - 1) * spacing + radius * 2);
        final int h = (int) (getPaddingTop() + getPaddingBottom() + radius * 2);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int count = pagerCount;
        if (count <= 0) {
            return;
        }
        final float rowWidth = (count - 1) * spacing;
        final float startX = (getWidth() - rowWidth) / 2f;
        final float cy = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(startX + i * spacing, cy, radius, dotPaint);
        }
        final float from = startX + Math.min(position, count - 1) * spacing;
        float left = from - radius;
        float right = from + radius;
        if (offset > 0f && position < count - 1) {
            // The front edge runs ahead in the first half, the back edge catches up in the second.
            final float front = Math.min(1f, offset * 2f);
            final float back = Math.max(0f, offset * 2f - 1f);
            right += spacing * front;
            left += spacing * back;
        }
        dropRect.set(left, cy - radius, right, cy + radius);
        canvas.drawRoundRect(dropRect, radius, radius, dropPaint);
    }
}
