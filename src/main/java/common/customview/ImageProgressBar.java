/*
 * Animates an indeterminate progress bar as a strip of copies of one drawable that keeps sliding
 * right. Nothing is drawn until setIndeterminateDrawable has been called. After that the view's
 * height becomes the drawable's intrinsic height, and the offset grows with uptime elapsed since
 * the first draw.
 */
package common.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ImageProgressBar extends View {

	private Drawable mDrawable = null;
	/**
	 * The strip travels one full view width per mDuration milliseconds.
	 */
	private int mDuration = 5000;	//ms

	public ImageProgressBar(Context context) {
		this(context, null);
	}

	public ImageProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setIndeterminateDrawable(int resId) {
		mDrawable = ContextCompat.getDrawable(getContext(), resId);
		requestLayout();
	}

	private long mStartTimer = -1;
	private long getCurrentTimer() {
		return SystemClock.uptimeMillis();
	}

	private void drawProgress(Canvas canvas, int offsetX) {
		int viewW = getWidth();
		int viewH = getHeight();

		int imageW = mDrawable.getIntrinsicWidth();
		int imageH = mDrawable.getIntrinsicHeight();

		// With imageW 40 and offset 130, left is 10, so tiles cover -30..10 and 10..50 and so on
		// until x passes the view width.
		int left = offsetX %imageW;
		int right = left;
		int x = left - imageW;
		int y = (viewH - imageH) / 2;
		while(x < viewW) {
			mDrawable.setBounds(x, y, right, imageH+y);
			mDrawable.draw(canvas);
			x += imageW;
			right += imageW;
		}
	}

	private int getOffset() {
		long timer = getCurrentTimer();
		if (mStartTimer < 0) {
			mStartTimer = timer;
			return 0;
		}

		long period = timer - mStartTimer;
		// With a width of 500 and 2500 ms elapsed, the offset is 250 px.
		return (int)(period * getWidth() / mDuration);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mDrawable != null) {
			drawProgress(canvas, getOffset());
			// Invalidating from onDraw schedules the next frame, so the animation runs for as long
			// as a drawable is set.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDrawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}

		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				mDrawable.getIntrinsicHeight());
	}
}
