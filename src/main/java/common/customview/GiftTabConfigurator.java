/*
 * Supplies TabLayoutMediator with tab setup by passing each tab and its position straight to
 * GiftHistoryDialog.setTabTitle. It holds no state.
 */
package common.customview;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public final class GiftTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        GiftHistoryDialog.setTabTitle(tab, i);
    }
}
