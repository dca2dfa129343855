package app.callbacks;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.chatutil.ResultCallback;

import live.alohanow.MainActivity;

/**
 * Result callback of MainActivity's presence request (kind 4): target must be the MainActivity.
 * Kind 5 is the listener of the main page's "more" menu (target: the page's adapter), whose item
 * handling this tree does not hold: it consumes no click.
 */
public final class CallbackAdapter implements ResultCallback, PopupMenu.OnMenuItemClickListener {
   public final int kind;
   public final Object target;

   public CallbackAdapter(Object target,int kind) {
      this.kind = kind;
      this.target = target;
   }@Override
   public final void onResult(int requestCode, String message) {
      MainActivity.onPresenceResult((MainActivity)target, requestCode);
   }

   @Override
   public final boolean onMenuItemClick(MenuItem item) {
      return false;
   }
}
