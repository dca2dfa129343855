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

    public BlockUserUpdateCallback(DialogFragment owner, Object extra, int index) {
        this.index = index;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.index) {
            case 0:
                // The status code and payload pass through untouched, so the handlers decide what
                // each code means.
                ((BlockUserListDialog) this.owner).onUserUnblocked((String[]) this.extra, i, obj);
                break;
            default:
                ChatRoomDailyDialog.executeRewardTask((ChatRoomDailyDialog) this.owner, (MutableLiveData) this.extra, i, obj);
                break;
        }
    }
}
