package live.alohanow;

import android.os.Handler;

import com.google.android.material.tabs.TabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * Acts only while the panel is collapsed and posts its task 60 ms later. new Handler() needs a
 * Looper on the calling thread.
 */
final class TabSelectHandler implements TabLayout.c_2 {
    final SlidingUpPanelLayout panel;

    TabSelectHandler(SlidingUpPanelLayout panel) {
        this.panel = panel;
    }

    @Override
    public void a() {
        final SlidingUpPanelLayout panel = this.panel;
        if (panel.s().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            new Handler().postDelayed(new DispatchRunnable2(panel, 1), 60);
        }
    }

    @Override
    public void b(TabLayout.Tab tab) {
        final SlidingUpPanelLayout panel = this.panel;
        if (panel.s().equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
            new Handler().postDelayed(new UiTaskRunner(panel, 1), 60);
        }
    }

    @Override
    public void c() {
    }
}
