/*
 * Draws a one-shot circular reveal. reveal records a start point, start time, color and maximum
 * radius; each draw then grows a filled circle from that point toward the farthest corner while
 * fading it out. The view invalidates itself until progress passes 1, after which nothing more is
 * drawn.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import app.theme.ThemeHelper;

public class RevealColorView extends View {
    /**
     * Pixels added to the corner distance so that the circle's edge ends beyond the corners.
     */
    private static final int COVER_EXTRA = 30;

    private final Paint mPaint;
    private Interpolator mInterpolator;
    private int mDuration = 350;
    private long mStartTimer;

    private int mStartX;
    private int mStartY;
    private float mMaxRadius;

    /**
     * Distance from the start point to the farthest view corner plus COVER_EXTRA; w 1000, h 600
     * and start (200, 100) give sqrt(800² + 500²) ≈ 943.4, plus 30 = 973.4.
     */
    private static float getMaxRadius(int startX, int startY, int w, int h) {
        int xMax = Math.max(startX, w - startX);
        int yMax = Math.max(startY, h - startY);
        return (float) Math.sqrt(xMax * xMax + yMax * yMax) + COVER_EXTRA;
    }

    private static long getCurrentTime() {
        return AnimationUtils.currentAnimationTimeMillis();

    }

    /**
     * Zero at or before start, then grows linearly with no upper clamp; onDraw stops drawing once
     * it exceeds 1.
     */
    private static float getCurrentProgress(long start, long now, long duration) {
        long sub = now - start;
        if (sub <= 0) {
            return 0;
        }
        return (float) sub / duration;
    }

    public RevealColorView(Context context) {
        this(context, null);
    }

    public RevealColorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RevealColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final Paint paint = new Paint();
        mPaint = paint;
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        mInterpolator = new FastOutSlowInInterpolator();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float progress = getCurrentProgress(mStartTimer, getCurrentTime(), mDuration);
        // The radius follows the eased value, and the alpha falls from 255 to 0 by that same
        // value; setAlpha here overrides the alpha from setColor on every frame.
        if (progress <= 1) {
            float deInter = mInterpolator.getInterpolation(progress);
            float radius = mMaxRadius * deInter;
            mPaint.setAlpha(Math.round((1 - deInter) * 255));
            canvas.drawCircle(mStartX, mStartY, radius, mPaint);
            invalidate();
        }
    }

    public void reveal(final int startX, final int startY) {
        int color = ThemeHelper.getTintColor();
        // A zero tint falls back to a fixed color; otherwise the alpha byte is forced to fully
        // opaque.
        color = color == 0 ? 0xAF34B6E4 : (color | 0xFF000000);
        mStartX = startX;
        mStartY = startY;
        mStartTimer = getCurrentTime();
        mPaint.setColor(color);
        // Uses the size at call time; a later resize does not change the radius of a reveal
        // already running.
        mMaxRadius = getMaxRadius(startX, startY, getWidth(), getHeight());
        invalidate();
    }
}
