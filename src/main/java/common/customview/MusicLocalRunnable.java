package common.customview;

import android.content.Context;

import androidx.fragment.app.l_2;

import callback.UpdateCallback;

/**
 * Defers a load until run is called. For index 0, extra must be a Context. For any other index, it
 * must be the UpdateCallback passed to loadRankList.
 */
public final class MusicLocalRunnable implements Runnable {

    public final l_2 owner;

    public final Object extra;
    public final int index;

    public MusicLocalRunnable(l_2 l_2Var, Object obj, int i) {
        this.index = i;
        this.owner = l_2Var;
        this.extra = obj;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                MusicLocalListDialog.invokeLoadListData((MusicLocalListDialog) this.owner, (Context) this.extra);
                break;
            default:
                RoomRankListDialog.loadRankList((RoomRankListDialog) this.owner, (UpdateCallback) this.extra);
                break;
        }
    }
}
