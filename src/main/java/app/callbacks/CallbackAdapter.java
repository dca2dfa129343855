package app.callbacks;

import android.content.Context;
import android.os.Bundle;

import app.analytics.latch.LatchListener;
import app.chatutil.ResultCallback;
import app.settings.SettingsHelper;

import com.facebook.internal.l_2;

import errorreport.ErrorReport;

import eventstore.EventStore;
import eventstore.StoreCleaner;

import live.alohanow.MainActivity;

import org.appspot.apprtc.PeerConnectionClient;
import org.webrtc.NativeLibraryLoader;

import sync.SyncGuard;

/**
 * One class serves several interfaces, and target must have the type the called method casts it
 * to.
 */
public final class CallbackAdapter implements l_2.a_2, SyncGuard.CriticalSection,LatchListener,ResultCallback,androidx.appcompat.widget.i0_2.a_2,NativeLibraryLoader {
   public final int kind;
   public final Object target;

   public CallbackAdapter(Object target,int kind) {
      this.kind = kind;
      this.target = target;
   }@Override
   public final void onResult(int requestCode, String message) {
      MainActivity.postRefresh((MainActivity)target, requestCode);
   }

	@Override
   public final void c(boolean enabled) {
         // target must be the message String; exceptions from save() are swallowed.
         String message=(String) target;
         if (enabled) {
      	 	  try {     
           			  new ErrorReport(message).save();
         	   } catch (Exception e) {
                }
         }
   }




	@Override
    public final void d(Bundle b) {
			SettingsHelper.handleBundle((SettingsHelper)target,b);
    }

   @Override public final Object execute() {
      // Kind 1 expects an EventStore target; every other kind expects a StoreCleaner.
      switch (kind) {
         case 1:return ((EventStore)target).loadEvents();
         default:return ((StoreCleaner)target).cleanUp();
      }
   }

   @Override
   public final boolean load(String paramString)
   {
      // target must be a Context here.
      return PeerConnectionClient.q((Context)target, paramString);
   }
}
