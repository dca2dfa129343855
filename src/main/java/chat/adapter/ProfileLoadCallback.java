package chat.adapter;

import callback.UpdateCallback;

/**
 * After the sender's user info is loaded, opens the profile dialog for them.
 */
public final class ProfileLoadCallback implements UpdateCallback {
    public final MessageAdapter adapter;
    public final String userId;

    public ProfileLoadCallback(MessageAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public final void onUpdate(int code, Object data) {
        MessageAdapter.showUserProfile(adapter, userId);
    }
}
