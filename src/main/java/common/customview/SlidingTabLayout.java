/*
 * setViewPager swaps the pager listener and builds one tab per adapter page, each taking an equal
 * share of the strip's width. The inner PageListener passes scroll progress to the strip and
 * scrolls this view so the current tab stays in sight, then forwards every event to the listener
 * set by setOnPageChangeListener. The static colours are read only when a layout or default tab is
 * created, so later changes affect only new ones.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Scrollable row of tabs bound to a ViewPager: a tap selects the page, and the strip's indicator
 * follows the pager. Tabs are plain text views unless a TabStripBuilder makes them from a layout.
 * TEXT_COLOR and SELECTION_COLOR are theme colours set by ThemeConfig (0 keeps the default).
 */
public class SlidingTabLayout extends HorizontalScrollView {
    public static int TEXT_COLOR = 0;
    public static int SELECTION_COLOR = 0;

    /** Builds the view of one tab from a layout. */
    public interface TabStripBuilder {
        int getTabViewLayoutId(int position);

        void setTabViewLayoutContent(View tabViewLayout, int tabIndex, CharSequence title);
    }

    private final SlidingTabStrip tabStrip;
    /**
     * 24 dp in pixels, subtracted from the scroll target in scrollToTab.
     */
    private final int titleOffset;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private PageListener pageListener;
    private TabStripBuilder tabStripBuilder;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport lets the weighted tabs stretch across the full width when they all fit.
        setFillViewport(true);
        titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
        tabStrip = new SlidingTabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (SELECTION_COLOR != 0) {
            tabStrip.setSelectedIndicatorColors(SELECTION_COLOR);
        }
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setCustomTabViewBuilder(TabStripBuilder builder) {
        tabStripBuilder = builder;
    }

    /** Gets the pager's page changes after the tab layout has followed them. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs are removed first, so passing null leaves an empty strip.
        tabStrip.removeAllViews();
        // The old pager stops driving this layout before the new one is attached.
        if (viewPager != null && pageListener != null) {
            viewPager.removeOnPageChangeListener(pageListener);
            pageListener = null;
        }
        viewPager = pager;
        if (pager != null) {
            pageListener = new PageListener();
            pager.addOnPageChangeListener(pageListener);
            populateTabStrip();
        }
    }

    public View getTabAt(int position) {
        return tabStrip.getChildAt(position);
    }

    private TextView createDefaultTabView(Context context) {
        final TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        if (TEXT_COLOR != 0) {
            textView.setTextColor(TEXT_COLOR);
        }
        textView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // One listener serves all tabs; it finds the tapped tab by identity in the strip, whose
        // child index equals the page index.
        final OnClickListener tabClickListener = v -> {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        };
        // The pager needs its adapter before setViewPager, as getAdapter() is used without a null
        // check; tabs are built once, so a changed page count needs another setViewPager call.
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            final CharSequence title = adapter.getPageTitle(i);
            final View tabView;
            if (tabStripBuilder != null) {
                tabView = LayoutInflater.from(getContext())
                        .inflate(tabStripBuilder.getTabViewLayoutId(i), tabStrip, false);
                tabStripBuilder.setTabViewLayoutContent(tabView, i, title);
                // The cast relies on the params made by inflating against tabStrip; width 0 and
                // weight 1 match the default tabs so custom tabs share the width equally.
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1f;
            } else {
                final TextView textView = createDefaultTabView(getContext());
                textView.setText(title);
                tabView = textView;
            }
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Puts the current page's tab in sight when attached, with no partial offset.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * positionOffset is in pixels. Example: tab 2 with left 300 px and titleOffset 48 px (density
     * 2) scrolls to 252; the first tab with no offset scrolls to its left unshifted.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabCount = tabStrip.getChildCount();
        if (tabCount == 0 || tabIndex < 0 || tabIndex >= tabCount) {
            return;
        }
        final View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                // Keeps part of the previous tab in sight.
                targetScrollX -= titleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            final int tabStripChildCount = tabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            final View selectedTitle = tabStrip.getChildAt(position);
            // Turns the pager's 0 to 1 fraction into pixels of the current tab's width: halfway
            // through a 200 px tab adds 100 px.
            final int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept so onPageSelected can tell a settled selection from one made during a drag or
            // settle.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Only while idle does this move the strip and scroll; during a drag or settle
            // onPageScrolled already moves them frame by frame.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }
}
