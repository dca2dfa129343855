package app.social.ui;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velbetro.sayhi.ChatManager;

import callback.UpdateCallback;

/**
 * Accept button of the friend-request dialog in a chat: closes the dialog and adds the requester
 * as a friend. The result is shown on the UI thread by ContactAcceptRunnable.
 */
final class AcceptListener implements View.OnClickListener, UpdateCallback {
    final ChatAdapter adapter;
    final AlertDialog dialog;
    final String userId;

    AcceptListener(ChatAdapter adapter, AlertDialog dialog, String userId) {
        this.adapter = adapter;
        this.dialog = dialog;
        this.userId = userId;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        ChatManager.addFriendChecked(adapter.activity, userId, null, this);
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        adapter.activity.runOnUiThread(new ContactAcceptRunnable(adapter, code));
    }
}
