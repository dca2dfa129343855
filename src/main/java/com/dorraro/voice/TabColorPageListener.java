/*
 * Blends the selected-tab indicator color between blue on page 0 and green on page 1 as the pager
 * scrolls, and snaps to the exact color once a page is selected.
 */
package com.dorraro.voice;

import androidx.core.graphics.ColorUtils;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

final class TabColorPageListener extends ViewPager2.OnPageChangeCallback {
    final TabLayout tabLayout;

    TabColorPageListener(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The blend ratio is the offset on page 0 and one plus the offset after it, e.g. page 0 at
        // 0.5 gives halfway and page 1 at 0 gives the full green.
        final float x = (position != 0) ? (positionOffset + 1.0f) : positionOffset;
        final int color = ColorUtils.blendARGB(0xFF007AFF, 0xFF16FFBC, x);
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    @Override
    public final void onPageSelected(int position) {
        // Sets the exact end color, so the indicator matches the page even without scroll events.
        if (position == 0) {
            tabLayout.setSelectedTabIndicatorColor(0xFF007AFF);
        } else {
            tabLayout.setSelectedTabIndicatorColor(0xFF16FFBC);
        }
    }
}
