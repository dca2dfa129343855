package app.social.ui;

import app.chatutil.ResultCallback;

/**
 * Result of removing a friend from the list; the code is posted to the list's UI thread.
 */
final class FriendRemoveCallback implements ResultCallback {
    final FriendListAdapter adapter;

    FriendRemoveCallback(FriendListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onResult(int code, String msg) {
        FriendListAdapter.postUpdate(adapter, code);
    }
}
