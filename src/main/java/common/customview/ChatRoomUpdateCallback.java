/*
 * Adapts the UpdateCallback interface to one of two dialog result handlers, chosen by the index
 * fixed at construction. The status int and payload pass through unchanged.
 */
package common.customview;

import androidx.fragment.app.DialogFragment;

import callback.UpdateCallback;

public final class ChatRoomUpdateCallback implements UpdateCallback {
    public final int index;
    public final DialogFragment owner;

    public ChatRoomUpdateCallback(DialogFragment owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.index) {
            case 0:
                ChatRoomDailyDialog.onRewardResponse((ChatRoomDailyDialog) this.owner, i, obj);
                break;
            // Any index but 0 needs owner to be a UserProfileDialog.
            default:
                ((UserProfileDialog) this.owner).onProfileLoaded(i, obj);
                break;
        }
    }
}
