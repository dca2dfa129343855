/*
 * Turns a two-choice dialog selection into an avatar pick: position 0 calls ChatHelper.pickAvatar
 * with true and position 1 with false, each passing the stored activity and PermissionManager.
 */
package app.chatutil;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.PermissionManager;
import com.velbetro.sayhi.ChatHelper;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    public final PermissionManager callback;

    public ConfirmDialogListener(AppCompatActivity activity, PermissionManager callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other which value, such as a dialog button constant, does nothing.
        if (which == 0) {
            ChatHelper.pickAvatar(activity, true, callback);
        } else if (which == 1) {
            ChatHelper.pickAvatar(activity, false, callback);
        }
    }
}
