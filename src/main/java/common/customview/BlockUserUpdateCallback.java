package common.customview;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.MutableLiveData;

import callback.UpdateCallback;

/**
 * extra carries what the result handler needs: the String[] given to onUnblockResult for index 0,
 * and a MutableLiveData for any other index.
 */
public final class BlockUserUpdateCallback implements UpdateCallback {
    public final int index;
    public final DialogFragment owner;

    public final Object extra;

    public BlockUserUpdateCallback(DialogFragment l_2Var, Object obj, int i) {
        this.index = i;
        this.owner = l_2Var;
        this.extra = obj;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        int i2 = this.index;
        Object obj2 = this.extra;
        DialogFragment l_2Var = this.owner;
        switch (i2) {
            case 0:
                // The status code and payload pass through untouched, so the handlers decide what
                // each code means.
                ((BlockUserListDialog) l_2Var).onUserUnblocked((String[]) obj2, i, obj);
                break;
            default:
                ChatRoomDailyDialog.executeRewardTask((ChatRoomDailyDialog) l_2Var, (MutableLiveData) obj2, i, obj);
                break;
        }
    }
}
