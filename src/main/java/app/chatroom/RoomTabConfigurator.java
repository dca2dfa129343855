/*
 * Tab labelling strategy for a TabLayoutMediator: position 0 gets the hot label and position 1 the
 * following label, and any other position is left without text.
 */
package app.chatroom;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.alohanow.chatroom.R;

/** TabLayout 标籤配置 — 设置 Hot / Following 标籤名称 */
public final class RoomTabConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int position) {
        switch (position) {
            case 0: tab.setText(R.string.ch_hot); break;
            case 1: tab.setText(R.string.following); break;
        }
    }
}
