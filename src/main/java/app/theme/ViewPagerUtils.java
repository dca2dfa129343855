package app.theme;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Shared look of the app's ViewPager2 pages.
 */
public final class ViewPagerUtils {

    private ViewPagerUtils() {
    }

    /**
     * ViewPager2 keeps its pages in an inner RecyclerView (its only child); the edge glow of that
     * list is turned off.
     */
    public static void configure(ViewPager2 pager) {
        final View child = pager.getChildAt(0);
        if (child != null) {
            child.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }
}
