/*
 * Acts on tab selection and reselection only while the sliding panel is collapsed, posting a task
 * built from the panel and 1 after a 60 ms delay. Unselection does nothing.
 */
package live.alohanow;

import android.os.Handler;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

final class TabSelectHandler implements TabLayout.OnTabSelectedListener {
    final SlidingUpPanelLayout panel;

    TabSelectHandler(SlidingUpPanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        final SlidingUpPanelLayout panel = this.panel;
        if (panel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            // Reselection posts DispatchRunnable2, while selection posts UiTaskRunner. The new
            // Handler posts to the calling thread's Looper.
            new Handler().postDelayed(new DispatchRunnable2(panel, 1), 60);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        final SlidingUpPanelLayout panel = this.panel;
        if (panel.getPanelState().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            new Handler().postDelayed(new UiTaskRunner(panel, 1), 60);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }
}
