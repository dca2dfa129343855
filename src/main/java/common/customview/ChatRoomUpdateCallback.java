package common.customview;

import androidx.fragment.app.DialogFragment;

import callback.UpdateCallback;

/**
 * Index 0 routes load results to a ChatRoomDailyDialog, and any other index to a
 * UserProfileDialog. The status code and payload pass through unchanged.
 */
public final class ChatRoomUpdateCallback implements UpdateCallback {
    public final int index;
    public final DialogFragment owner;

    public ChatRoomUpdateCallback(DialogFragment l_2Var, int i) {
        this.index = i;
        this.owner = l_2Var;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        int i2 = this.index;
        DialogFragment l_2Var = this.owner;
        switch (i2) {
            case 0:
                ChatRoomDailyDialog.onRewardResponse((ChatRoomDailyDialog) l_2Var, i, obj);
                break;
            default:
                ((UserProfileDialog) l_2Var).onProfileLoaded(i, obj);
                break;
        }
    }
}
