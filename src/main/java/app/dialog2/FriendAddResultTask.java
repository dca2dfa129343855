/*
 * Turns a friend-add result code into a long toast on the dialog's activity: 0 shows the success
 * string, 19235 and 103 show the network-unavailable and not-connected strings, 121 shows the
 * supplied message, and any other code shows "ERROR:" followed by the number.
 */
package app.dialog2;

import app.billing.AppUtils;

import live.alohanow.R;

public final class FriendAddResultTask implements Runnable {

    public final int resultCode;
    public final String message;
    public final FriendAddCallback owner;

    public FriendAddResultTask(FriendAddCallback owner, int resultCode, String message) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.message = message;
    }

    @Override
    public final void run() {
        FriendOptionsDialog friendOptionsDialog = this.owner.owner;
        // Any exception raised while showing a toast is printed and swallowed, so it never
        // propagates on the UI thread.
        try {
            int code = this.resultCode;
            if (code == 0) {
                AppUtils.showLongToast(R.string.add_to_friend_list_succeed, FriendOptionsDialog.getActivity(friendOptionsDialog));
            } else if (code == 121) {
                // A 121 result with a null message shows no toast at all.
                if (this.message != null) {
                    AppUtils.showLongToast(FriendOptionsDialog.getActivity(friendOptionsDialog), this.message);
                }
            } else if (code == 19235) {
                AppUtils.showLongToast(R.string.error_network_not_available, FriendOptionsDialog.getActivity(friendOptionsDialog));
            } else if (code == 103) {
                AppUtils.showLongToast(R.string.error_not_connected, FriendOptionsDialog.getActivity(friendOptionsDialog));
            } else {
                AppUtils.showLongToast(FriendOptionsDialog.getActivity(friendOptionsDialog), "ERROR:" + this.resultCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
