/*
 * Runs on the UI thread to report the result code of a friend action as a toast. Code 0 shows
 * success and, when the given activity is a ProfileOthersNewActivity, finishes it with a
 * transition. Codes 19235 and 103 map to network messages. Any other code shows "ERROR:" plus the
 * code, for example "ERROR:500".
 */
package app.dialog2;

import android.app.Activity;

import app.billing.ActivityNavigator;
import app.billing.AppUtils;

import com.velbetro.sayhi.profile.ProfileOthersNewActivity;

import live.alohanow.R;

public final class ResultToastRunnable implements Runnable {

    public final FriendOptionsDialog.ItemClickListener holder;
    public final int code;
    public final Activity activity;

    public ResultToastRunnable(FriendOptionsDialog.ItemClickListener holder, int code, Activity activity) {
        this.holder = holder;
        this.code = code;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Toasts use the owner dialog's activity, which can differ from the activity that is
        // finished on success.
        final FriendOptionsDialog td = holder.owner;
        final int code = this.code;
        if (code == 0) {
            final Activity[] a =  { FriendOptionsDialog.getActivity(td) };
            AppUtils.showShortToast(R.string.action_succeed, a[0]);
            if (activity instanceof ProfileOthersNewActivity) {
                ActivityNavigator.finishWithTransition(activity, false);
            }
        } else if (code == 19235){
                AppUtils.showShortToast(R.string.error_network_not_available,
                        FriendOptionsDialog.getActivity(td));
        } else if (code == 103) {
            // error not connected
            AppUtils.showShortToast(R.string.error_not_connected,
                    FriendOptionsDialog.getActivity(td));
        } else {
            AppUtils.showShortToast(
                        FriendOptionsDialog.getActivity(td),
                        "ERROR:" + code);
        }
    }
}
