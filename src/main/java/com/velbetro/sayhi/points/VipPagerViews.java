/*
 * Holds the VIP dialog's summary view, detail view and detail pager together, so the list adapter
 * can switch between the two views and move the pager.
 */
package com.velbetro.sayhi.points;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class VipPagerViews implements VipDialog.VipListAdapter.VipPagerSource {
    public final View simplifyView;
    public final View detailView;
    public final ViewPager2 pager;

    public VipPagerViews(View simplifyView, View detailView, ViewPager2 pager) {
        this.simplifyView = simplifyView;
        this.detailView = detailView;
        this.pager = pager;
    }
}
