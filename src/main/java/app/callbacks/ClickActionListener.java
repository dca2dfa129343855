/*
 * Click listener whose actionType picks the effect: type 1 hands the click to the ChatAdapter
 * target, type 2 dismisses the AlertDialog target, and any other type except 0 deletes a photo and
 * finishes the Activity target. The target must have the type its branch casts to, or the click
 * throws ClassCastException.
 */
package app.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.chatutil.MessageTextUtils;
import app.social.ui.ChatAdapter;

import java.io.File;

public final class ClickActionListener implements View.OnClickListener {
   public final Object target;public final int actionType;
   public ClickActionListener(Object target,int actionType) {
      this.actionType=actionType;
      this.target = target;
   }

   public final void onClick(View v) {
      switch (actionType) {
         case 0:// No caller builds this listener with type 0.
            break;
         case 1:ChatAdapter.handleClick((ChatAdapter)target);break;
         case 2:AlertDialog dialog2=((AlertDialog)target);dialog2.dismiss();break;
         default:
            // The photo path comes from the intent data; the photo and its derived thumbnail are
            // deleted, then the two extras are passed back with code -1 (Activity.RESULT_OK).
            Activity activity = (Activity) target;
            String photoName = activity.getIntent().getData().toString();
            new File(photoName).delete();
            photoName = MessageTextUtils.thumbnailName(photoName);
            new File(photoName).delete();
            Intent intent = new Intent();
            intent.putExtra("live.aha.dt", activity.getIntent().getLongExtra("live.aha.dt", -1L));
            intent.putExtra("live.aha.dt2", activity.getIntent().getStringExtra("live.aha.dt2"));
            activity.setResult(-1, intent);
            activity.finish(); break;
      }
   }
}
