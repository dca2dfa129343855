/*
 * A stateless TabLayoutMediator strategy that delegates setup of each tab, by its position, to
 * RoomRankListDialog.configureTab.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class RoomRankTabConfigurer implements TabLayoutMediator.TabConfigurationStrategy {
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        RoomRankListDialog.configureTab(tab, i);
    }
}
