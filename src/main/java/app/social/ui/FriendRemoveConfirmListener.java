/*
 * Yes-button handler of the remove-friend dialog: passes the adapter, dialog and friend id to
 * FriendListAdapter.removeFriend, which closes the dialog and queues the removal.
 */
package app.social.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

// 点击确认后移除好友
public final class FriendRemoveConfirmListener implements View.OnClickListener {
    public final FriendListAdapter adapter;
    public final AlertDialog dialog;
    public final String friendId;

    public FriendRemoveConfirmListener(FriendListAdapter adapter, AlertDialog dialog, String friendId) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.friendId = friendId;
    }

    @Override
    public final void onClick(View v) {
        FriendListAdapter.removeFriend(this.adapter, this.dialog, this.friendId);
    }
}
