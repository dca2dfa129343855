package com.velbetro.sayhi.points;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Turns the pager to one page; posted so it runs after the pane holding the pager is shown.
 */
final class PagerScrollRunnable implements Runnable {
    final int position;
    final ViewPager2 pager;

    PagerScrollRunnable(int position, ViewPager2 pager) {
        this.position = position;
        this.pager = pager;
    }

    @Override
    public final void run() {
        pager.setCurrentItem(position);
    }
}
