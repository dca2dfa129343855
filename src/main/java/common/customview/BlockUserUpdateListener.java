package common.customview;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import callback.UpdateCallback;

/**
 * The fields named list and observer hold different types by mode: for 0, an ArrayList and a MutableLiveData;
 * otherwise a ChatRoomEditDialog and a String.
 */
public final class BlockUserUpdateListener implements UpdateCallback {
    public final int mode;
    public final Object list;
    public final Object observer;

    public BlockUserUpdateListener(int mode, Object list, Object observer) {
        this.mode = mode;
        this.list = list;
        this.observer = observer;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        switch (this.mode) {
            case 0:
                BlockUserListDialog.fetchUserInfos((ArrayList) this.list, (MutableLiveData) this.observer, i, obj);
                return;
            default:
                ChatRoomEditDialog.onAnnouncementResult((ChatRoomEditDialog) this.list, (String) this.observer, i, obj);
                return;
        }
    }
}
