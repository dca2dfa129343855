/*
 * Applies the result of a buddy update on the UI thread. On code 0 it flips the owner dialog's
 * buddy state, if a block status exists, and shows a success toast. On other codes a String
 * payload is shown as a long toast, and other payloads are ignored.
 */
package app.dialog2;

import app.billing.AppUtils;
import app.effect.ProfileInfo;

import live.alohanow.R;

public final class UiUpdateRunnable implements Runnable {

    public final FriendOptionsDialog.ItemClickListener holder;
    public final int code;
    public final Object newObj;

    public UiUpdateRunnable(FriendOptionsDialog.ItemClickListener holder, int code, Object newObj) {
        this.holder = holder;
        this.code = code;
        this.newObj = newObj;
    }

    @Override
    public final void run() {
        FriendOptionsDialog td = holder.owner;
        // Any exception in here is swallowed, so the runnable never throws onto the UI thread.
        try {
            if (code == 0) {
                if (FriendOptionsDialog.getBlockStatus(td) != null) {
                    final ProfileInfo blkSts = FriendOptionsDialog.getBlockStatus(td);
                    if (blkSts.isBuddyActive()) {
                        blkSts.setBuddyState(false);
                    } else {
                        blkSts.setBuddyState(true);
                    }
                }
                AppUtils.showShortToast(R.string.action_succeed, FriendOptionsDialog.getActivity(td));
            } else if (newObj != null) {
                if (newObj instanceof String) {
                    AppUtils.showLongToast(FriendOptionsDialog.getActivity(td),
                            (String) newObj);
                }
            }
        } catch (Exception e) {
        }
    }
}
