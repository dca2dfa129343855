/*
 * Receives a friend-add result and passes its code and message unchanged to FriendAddResultTask,
 * which runs on the owning dialog's activity UI thread because that task shows toasts.
 */
package app.dialog2;

import app.chatutil.ResultCallback;

final class FriendAddCallback implements ResultCallback {

    final FriendOptionsDialog owner;

    FriendAddCallback(FriendOptionsDialog friendOptionsDialog) {
        owner = friendOptionsDialog;
    }

    @Override
    public final void onResult(int resultCode, String message) {
        FriendOptionsDialog friendOptionsDialog = owner;
        FriendOptionsDialog.getActivity(friendOptionsDialog).runOnUiThread(new FriendAddResultTask(this, resultCode, message));
    }
}
