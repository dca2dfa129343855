/*
 * Configures each tab a TabLayoutMediator creates, by kind. Kind 4 returns without touching the
 * tab. Kind 5 gives position 0 a text label and positions 1 and 2 icons. Every other kind inflates
 * a custom image view holding a drawable chosen by position.
 */
package app.callbacks;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import com.velbetro.sayhi.points.VipDialog;

import live.alohanow.R;

/**
 * Tab setup for a TabLayoutMediator; kind 4, 5 or any other value picks the behaviour.
 */
public final class InitializationAdapter implements TabLayoutMediator.TabConfigurationStrategy {
   public final int kind;

   public InitializationAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void onConfigureTab(TabLayout.Tab tab, int position) {
      switch (kind) {
         case 4:
            int type = VipDialog.DEFAULT_STATE;
            return;
         case 5:
            // Positions above 2 get neither text nor icon under kind 5.
            if (position == 0) {
               tab.setText("HOT");
            } else if(position == 1) {
               tab.setIcon(R.drawable.gif_tab_recent);
            }else if (position == 2) {
               tab.setIcon(R.drawable.gif_tab_favourite);
            }
            return;
         default:
            tab.setCustomView(R.layout.fragment_main_tab_img_view);
            // Positions 0, 1 and 2 map to the history, message and find drawables; any other
            // position keeps this default, so position 3 shows tab_hotlist.
            int v=R.drawable.tab_hotlist;
           switch(position) {
               case 0:v=R.drawable.tab_history;break;
               case 1:v=R.drawable.tab_message;break;
               case 2:v=R.drawable.tab_find;break;
            }
            ViewGroup.LayoutParams layoutParams = tab.getCustomView().getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the custom view fills the full tab
            // width.
            layoutParams.width = -1;
            tab.getCustomView().setLayoutParams(layoutParams);
            ((ImageView)(tab.getCustomView().findViewById(R.id.tab_iv))).setImageResource(v);
      }
   }

}
