package common.customview;

import androidx.fragment.app.l_2;
import androidx.lifecycle.v_2;

import callback.UpdateCallback;

/**
 * extra carries what the result handler needs: the String[] given to onUnblockResult for index 0,
 * and a v_2 for any other index.
 */
public final class BlockUserUpdateCallback implements UpdateCallback {
    public final int index;
    public final l_2 owner;

    public final Object extra;

    public BlockUserUpdateCallback(l_2 l_2Var, Object obj, int i) {
        this.index = i;
        this.owner = l_2Var;
        this.extra = obj;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        int i2 = this.index;
        Object obj2 = this.extra;
        l_2 l_2Var = this.owner;
        switch (i2) {
            case 0:
                // The status code and payload pass through untouched, so the handlers decide what
                // each code means.
                BlockUserListDialog.onUnblockResult((BlockUserListDialog) l_2Var, (String[]) obj2, i, obj);
                break;
            default:
                ChatRoomDailyDialog.onRewardResult((ChatRoomDailyDialog) l_2Var, (v_2) obj2, i, obj);
                break;
        }
    }
}
