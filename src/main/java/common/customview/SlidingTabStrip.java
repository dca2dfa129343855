/*
 * Draws a bottom border under a row of tab views and a coloured indicator under the selected tab.
 * onViewPagerPageChanged stores the pager's page and scroll offset and redraws. onDraw then moves
 * the indicator's edges and colour between the selected tab and the next one.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of tab views inside SlidingTabLayout. It draws a bottom border and, under the selected tab,
 * an indicator that slides with the pager. The static colours are the theme defaults, set by
 * ThemeConfig from the installed skin.
 */
public class SlidingTabStrip extends LinearLayout {
    /**
     * These statics are read only when a strip is built, so changing them affects later strips
     * only.
     */
    public static int DEFAULT_SELECTED_INDICATOR_COLOR = 0xff33b5e5;
    public static int DEFAULT_BOTTOM_BORDER_COLOR = 0x26000000;
    public static int DEFAULT_BKGROUND_COLOR = 0;
    /** Background circle colour of ImageViewFloatinglogo. */
    public static int BLAND_COLOR_IV_FLOATING_LOGO = 0x33ffffff;

    private final int bottomBorderThickness;
    private final int indicatorThickness;
    private final Paint bottomBorderPaint = new Paint();
    private final Paint indicatorPaint = new Paint();
    private int[] indicatorColors = {DEFAULT_SELECTED_INDICATOR_COLOR};
    private int selectedPosition;
    private float selectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; without this neither the indicator nor the border
        // is drawn.
        setWillNotDraw(false);
        final float density = getResources().getDisplayMetrics().density;
        bottomBorderThickness = (int) (2 * density);
        indicatorThickness = (int) (3 * density);
        bottomBorderPaint.setColor(DEFAULT_BOTTOM_BORDER_COLOR);
        // 0 means no colour, so any background set in XML is kept.
        if (DEFAULT_BKGROUND_COLOR != 0) {
            setBackgroundColor(DEFAULT_BKGROUND_COLOR);
        }
    }

    /**
     * Tab i uses colour i modulo the count, so at least one colour is required.
     */
    void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        if (childCount > 0) {
            final View selected = getChildAt(selectedPosition);
            int left = selected.getLeft();
            int right = selected.getRight();
            int color = indicatorColors[selectedPosition % indicatorColors.length];
            // Between two pages the indicator spans a mix of both tabs.
            if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                final View next = getChildAt(selectedPosition + 1);
                // For example, with offset 0.25, a tab spanning 0–100 and the next spanning
                // 100–250, left becomes 25 and right 137 (137.5 truncated).
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                final int nextColor = indicatorColors[(selectedPosition + 1) % indicatorColors.length];
                if (nextColor != color) {
                    // The ratio weights the first argument, so the next tab's colour grows as the
                    // offset rises.
                    color = blendColors(nextColor, color, selectionOffset);
                }
            }
            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }
        // The border is drawn last, so it covers the indicator's lower 2 dp.
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }

    /**
     * Each 8-bit channel is mixed separately and truncated; ratio 0.5 of 0xffff0000 and 0xff0000ff
     * gives 0xff7f007f.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverse = 1f - ratio;
        final int a = (int) (((color1 >>> 24) & 0xff) * ratio + ((color2 >>> 24) & 0xff) * inverse);
        final int r = (int) (((color1 >> 16) & 0xff) * ratio + ((color2 >> 16) & 0xff) * inverse);
        final int g = (int) (((color1 >> 8) & 0xff) * ratio + ((color2 >> 8) & 0xff) * inverse);
        final int b = (int) ((color1 & 0xff) * ratio + (color2 & 0xff) * inverse);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
