/*
 * Tab configuration strategy that gives position 0 the received-likes icon and every other
 * position, such as 1, the sent-likes icon, whatever kind was passed.
 */
package app.callbacks;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import live.alohanow.LikesActivity;
import live.alohanow.R;

/**
 * Tab icons of LikesActivity's received and sent pages.
 */
public final class TabAdapter implements TabLayoutMediator.TabConfigurationStrategy {
   public final int kind;

   public TabAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onConfigureTab(TabLayout.Tab tab, int position) {
     int tmp_kind_received=LikesActivity.KIND_RECEIVED;
      if (position==0) {
      tab.setIcon(R.drawable.tab_like_received);
      } else {
      tab.setIcon(R.drawable.tab_like_sent);
      }

   }
}
