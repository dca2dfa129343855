/*
 * Handles the confirm button of an AlertDialog raised from a friend options item. It dismisses the
 * dialog, then runs an ActionRunnable on the shared executor against the owner's buddy user id. A
 * BlockResultCallback passes the result back to the UI thread as a toast.
 */
package app.dialog2;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.effect.ActionRunnable;

import com.velbetro.sayhi.AccountSession;
import com.velbetro.sayhi.ChatManager;

public final class ItemDialogClickListener implements View.OnClickListener {
    public final FriendOptionsDialog.ItemClickListener itemHolder;
    public final AlertDialog dialog;
    public final Activity activity;

    public ItemDialogClickListener(FriendOptionsDialog.ItemClickListener itemHolder, AlertDialog dialog,
            Activity activity) {
        this.itemHolder = itemHolder;
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        final ChatManager cmgr = ChatManager.getInstance();
        Activity context = FriendOptionsDialog.getActivity(itemHolder.owner);
        // The buddy id and the activity are read here on the UI thread, so the background runnable
        // gets fixed values.
        String uid = FriendOptionsDialog.getBuddy(itemHolder.owner).userId;
        BlockResultCallback callback = new BlockResultCallback(itemHolder, activity);
        AccountSession.executor.execute(new ActionRunnable(cmgr, context, callback, uid));
    }
}
