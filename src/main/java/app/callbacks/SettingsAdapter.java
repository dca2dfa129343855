package app.callbacks;

import android.content.Context;

import androidx.preference.Preference;

import app.chatutil.SessionPrefs;

import com.facebook.FacebookSdk;
import com.facebook.internal.l_2;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.components.ComponentRegistrar;
import com.velbetro.sayhi.SettingsNewActivity;

import componentprocess.RegistrarProcessor;

import java.io.Serializable;
import java.util.List;

import paramfilter.ParameterFilter;

import platforminfo.LibraryVersion;

import shape.AbsoluteCornerSize;
import shape.ClampedCornerSize;
import shape.CornerSize;
import shape.ShapeModel;

/**
 * kind matters only in c: 0 drives the FacebookSdk flag, and any other value enables
 * ParameterFilter.
 */
public final class SettingsAdapter implements l_2.a_2,ShapeModel.CornerSizeOperator,LibraryVersion.VersionExtractor,RegistrarProcessor, Preference.c_2 {
   public final int kind;

   public SettingsAdapter(int kind) {
      this.kind = kind;
   }

   @Override
   public final void c(boolean enabled) {
      switch (kind) {
         case 0:
            if (enabled) {
               // Only enabling writes the flag; when disabled, the flag keeps its previous value.
               FacebookSdk.o = true;
            } else {
               FacebookSdk sdk;
               sdk = FacebookSdk.a;
            }
            return;
         default:
            if(enabled) {
            	ParameterFilter.enable();
            }
      }
   }

   @Override
   public final CornerSize apply(CornerSize cornerSize)
   {
      int e = MaskableFrameLayout.e;
      // Absolute sizes are wrapped in ClampedCornerSize; every other CornerSize is returned
      // unchanged.
      if ((cornerSize instanceof AbsoluteCornerSize))
      {
         AbsoluteCornerSize absolute = (AbsoluteCornerSize)cornerSize;
         return new ClampedCornerSize(absolute.getSize());
      }
      return cornerSize;
   }

   @Override
   public final String extract(Context context) {
      return FirebaseCommonRegistrar.a(context);
   }

   @Override
   public final List process(ComponentRegistrar componentRegistrar) {
      return componentRegistrar.getComponents();
   }

   @Override
   public final void d(Serializable serializable) {
      int i = SettingsNewActivity.SettingsFragment.REQUEST_CODE;
      // serializable must be a Boolean; any other type throws ClassCastException.
      SessionPrefs.setActive((Boolean)serializable);
   }
   
}
