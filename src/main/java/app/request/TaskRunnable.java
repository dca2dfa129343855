/*
 * Runs one of two background jobs by mode. Mode 0 fetches room info through
 * RoomInfoRequest.fetchRoomInfo, with p0 as the room id and p2 as the callback. Any other mode
 * hands p0, p1 and p2 to MemberListDialog.resolveUserInfo, and since run casts the untyped fields,
 * they must match the chosen mode.
 */
package app.request;

import androidx.lifecycle.MutableLiveData;

import common.customview.MemberListDialog;

import java.util.List;

import callback.UpdateCallback;

public final class TaskRunnable implements Runnable {

    public final int mode;
    public final Object p0;
    public final Object p1;
    public final Object p2;

    public TaskRunnable(Object p0, Object p1, Object p2, int mode) {
        this.mode = mode;
        this.p0 = p0;
        this.p1 = p1;
        this.p2 = p2;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                RoomInfoRequest.fetchRoomInfo((UpdateCallback) p2, (String) p0);
                break;
            default:
                MemberListDialog.resolveUserInfo((MemberListDialog) p0, (List) p1, (MutableLiveData) p2);
        }
    }
}
