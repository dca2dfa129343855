/*
 * Carries a background action's result code onto the owner dialog's activity UI thread, where
 * ResultToastRunnable shows the toast and may finish the given activity on success.
 */
package app.dialog2;

import android.app.Activity;

public final class BlockResultCallback implements app.chatutil.ResultCallback {

    public final FriendOptionsDialog.ItemClickListener holder;
    public final Activity activity;

    public BlockResultCallback(FriendOptionsDialog.ItemClickListener holder, Activity activity) {
        this.holder = holder;
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, String msg) {
        FriendOptionsDialog.getActivity(holder.owner).runOnUiThread(
                new ResultToastRunnable(holder, code, activity));
    }

}
