package offsetscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages vertically: touch events are handed to the horizontal ViewPager with x
 * and y swapped, and a page transformer moves the pages up and down instead of sideways.
 * A FlipInterceptor is asked once per drag whether the flip may go ahead.
 */
public class VerticalViewPager extends ViewPager {

    /** Returns true to block the flip the user has started. */
    public interface FlipInterceptor {
        boolean interceptFlip();
    }

    private FlipInterceptor flipInterceptor;
    private boolean dragging;
    private boolean flipChecked;
    private boolean flipBlocked;

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                dragging = state == SCROLL_STATE_DRAGGING;
            }
        });
    }

    public void setFlipInterceptor(FlipInterceptor interceptor) {
        this.flipInterceptor = interceptor;
    }

    private static final class VerticalPageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                // off screen
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // undo the horizontal slide and slide vertically instead
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    /** Swaps the x and y of the event, scaled to the view's size. */
    private MotionEvent swapXY(MotionEvent ev) {
        final float width = getWidth();
        final float height = getHeight();
        final float newX = (ev.getY() / height) * width;
        final float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    /**
     * Called after the pager has seen an event: when a drag has just begun, asks the interceptor
     * once; a blocked flip is cancelled so the pager settles back on the current page.
     */
    private boolean checkFlip(MotionEvent ev) {
        if (dragging && !flipChecked) {
            flipChecked = true;
            if (flipInterceptor != null && flipInterceptor.interceptFlip()) {
                flipBlocked = true;
                final MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(swapXY(cancel));
                cancel.recycle();
            }
        }
        return flipBlocked;
    }

    private void startGesture(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            flipChecked = false;
            flipBlocked = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        startGesture(ev);
        if (flipBlocked) {
            return true;
        }
        final boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // give the event back its own coordinates for the children
        swapXY(ev);
        if (checkFlip(ev)) {
            return true;
        }
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        startGesture(ev);
        if (flipBlocked) {
            // the rest of a blocked gesture is swallowed
            return true;
        }
        final boolean handled = super.onTouchEvent(swapXY(ev));
        swapXY(ev);
        checkFlip(ev);
        return handled;
    }
}
