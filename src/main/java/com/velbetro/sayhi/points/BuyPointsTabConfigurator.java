/*
 * Gives each tab of the buy-points pager its title when TabLayoutMediator attaches it: position 0
 * gets the buy-points string and every other position the offer-wall string.
 */
package com.velbetro.sayhi.points;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.alohanow.R;

/**
 * Titles of the two buy-points pages: buying points and the offer wall.
 */
final class BuyPointsTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    final BuyPointsActivity activity;

    BuyPointsTabConfigurator(BuyPointsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        tab.setText(activity.getString(position == 0 ? R.string.buy_points : R.string.offer_wall));
    }
}
