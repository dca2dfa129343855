package app.callbacks;

import activitylog.ActivityLogger;

import android.content.Context;
import android.os.Build;

import codeless.CodelessManager;

import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;
import com.facebook.internal.r0_2;
import com.google.android.material.tabs.TabLayout;

import crashguard.CrashGuard;

import integrity.IntegrityManager;

import live.alohanow.LikesActivity;
import live.alohanow.R;

import platforminfo.LibraryVersion;

public final class TabAdapter implements l_2.a_2, LibraryVersion.VersionExtractor, com.google.android.material.tabs.g_2.b_2 {
   public final int kind;

   public TabAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void c(boolean enabled) {
      switch (kind) {
         case 0:
            FacebookSdk sdk = FacebookSdk.a;
            if (enabled) {
               int i = com.facebook.appevents.q_2.a;
               // Skipped once the class is marked as crashing; any Throwable goes to CrashGuard
               // instead of propagating.
               if (!CrashGuard.isCrashing(com.facebook.appevents.q_2.class)) {
                  try {
                     com.facebook.internal.q_2.b(new com.facebook.appevents.p_2());
                  } catch (Throwable e) {
                     CrashGuard.handleThrowable(com.facebook.appevents.q_2.class, e);
                  }
               }
            }
            return;
         case 1:
            if (enabled) {
               final IntegrityManager g = IntegrityManager.INSTANCE;
               // Same guard as kind 0: skipped while IntegrityManager is marked as crashing, and
               // failures are handed to CrashGuard.
               if (!CrashGuard.isCrashing(IntegrityManager.class)) {
                  try {
                     r0_2.R(new com.facebook.appevents.b_2(2));
                  } catch (Throwable e) {
                     CrashGuard.handleThrowable(IntegrityManager.class, e);
                  }
               }
            }
            return;
         default:
            CodelessManager dd = CodelessManager.INSTANCE;
            // Both states are applied, so a disabled feature also turns activity logging off.
            if(enabled) {
               ActivityLogger.enable();
            } else {
               ActivityLogger.disable();
            }
      }
   }

   @Override
   public final String extract(Context ctx) {
      int sdk_INT = Build.VERSION.SDK_INT;
        // Checks run in order: tv, watch, auto (API 23+), then embedded (API 26+). The first match
        // wins; otherwise the result is empty.
        return ctx.getPackageManager().hasSystemFeature("android.hardware.type.television") ? "tv" : (ctx.getPackageManager().hasSystemFeature("android.hardware.type.watch") ? "watch" : (sdk_INT >= 23 && ctx.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "auto" : (sdk_INT >= 26 && ctx.getPackageManager().hasSystemFeature("android.hardware.type.embedded") ? "embedded" : "")));
   }

   public final void onConfigureTab(TabLayout.f_2 tab, int position) {
     int tmp_kind_received=LikesActivity.KIND_RECEIVED;
      // Position 0 shows the received icon; every other position shows the sent icon.
      if (position==0) {
      tab.m(R.drawable.tab_like_received);
      } else {
      tab.m(R.drawable.tab_like_sent);
      }

   }
}
