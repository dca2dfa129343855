/*
 * Supplies the texts for a permission request and, when the result is 0, notifies the optional
 * callback with 0; any other result is ignored.
 */
package app.billing;

import android.content.Context;

import callback.UpdateCallback;
import live.alohanow.R;

final class SaveUniversalPrompt implements PermissionManager.PermissionCallback {

  final UpdateCallback callback;
  final Context context;

  SaveUniversalPrompt(Context context, UpdateCallback callback) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  public String getRationaleMessage() {
    return "";
  }

  @Override
  public String getDeniedMessage() {
    return context.getString(R.string.permission_prompt_save_universal);
  }

  @Override
  public void onResult(int result) {
    if (result == 0) {
      // The callback may be null, in which case a result of 0 has no effect.
      if (callback != null) {
        callback.onUpdate(0, null);
      }
    }
  }
}
