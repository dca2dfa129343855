package app.callbacks;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;
import com.google.android.material.tabs.TabLayout;

import com.velbetro.sayhi.points.VipDialog;

import handlers.FeatureHandler;

import live.alohanow.R;

import ml.ModelManager;

import platforminfo.LibraryVersion;

import reportmodel.CrashReport;

import reportsend.ReportSender;

import transport.Transformer;

/**
 * kind picks the behaviour per method: c uses 0 or any other value, and onConfigureTab uses 4, 5
 * or any other value.
 */
public final class InitializationAdapter implements l_2.a_2, LibraryVersion.VersionExtractor, Transformer, com.google.android.material.tabs.g_2.b_2 {
   public final int kind;

   public InitializationAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void c(boolean enabled) {
      switch (kind) {
         case 0:
            FacebookSdk sdk = FacebookSdk.a;
            // The three report features are registered only when the feature is enabled and
            // logging is on.
            if (enabled && UserSettings.isLoggingEnabled()) {
               final l_2 l = l_2.a;
               l_2.a(new com.facebook.appevents.o_2(1), l_2.b_2.CrashReport);
               l_2.a(new AcknowledgeListenerC(2), l_2.b_2.ErrorReport);
               l_2.a(new FeatureHandler(3), l_2.b_2.AnrReport);
            }
            return;
         default:if(enabled) {ModelManager.enable();}break;
      }
   }

   @Override
   public final Object apply(Object input) {
      return ReportSender.serialize((CrashReport)input);
   }

   @Override
   public final String extract(Context ctx) {
      final ApplicationInfo a = ctx.getApplicationInfo();
      // ApplicationInfo.minSdkVersion exists from API 24, so older devices or missing info give an
      // empty string.
      return a != null && Build.VERSION.SDK_INT >= 24 ? String.valueOf(a.minSdkVersion) : "";
   }

   public final void onConfigureTab(TabLayout.f_2 tab, int position) {
      switch (kind) {
         case 4:
            int type = VipDialog.TYPE;
            return;
         case 5:
            // Position 0 gets text and positions 1 and 2 get icons; any other position stays
            // untouched.
            if (position == 0) {
               tab.q("HOT");
            } else if(position == 1) {
               tab.m(R.drawable.gif_tab_recent);
            }else if (position == 2) {
               tab.m(R.drawable.gif_tab_favourite);
            }
            return;
         default:
            tab.l(R.layout.fragment_main_tab_img_view);
            int v=R.drawable.tab_hotlist;
           // Positions 0-2 get fixed icons; any other position keeps the hotlist icon.
           switch(position) {
               case 0:v=R.drawable.tab_history;break;
               case 1:v=R.drawable.tab_message;break;
               case 2:v=R.drawable.tab_find;break;
            }
            ViewGroup.LayoutParams layoutParams = tab.e().getLayoutParams();
            // -1 is MATCH_PARENT, so the custom view fills the tab width.
            layoutParams.width = -1;
            tab.e().setLayoutParams(layoutParams);
            ((ImageView)(tab.e().findViewById(R.id.tab_iv))).setImageResource(v);
      }
   }

}
