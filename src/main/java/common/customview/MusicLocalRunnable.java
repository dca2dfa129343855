/*
 * Runs one of two deferred tasks chosen by the index fixed at construction: a local music list
 * load given a Context, or a rank list fetch given an UpdateCallback.
 */
package common.customview;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import callback.UpdateCallback;

public final class MusicLocalRunnable implements Runnable {

    public final DialogFragment owner;

    public final Object extra;
    public final int index;

    public MusicLocalRunnable(DialogFragment owner, Object extra, int index) {
        this.index = index;
        this.owner = owner;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.index) {
            case 0:
                ((MusicLocalListDialog) this.owner).loadListData((Context) this.extra);
                break;
            // Any index but 0 requires owner to be a RoomRankListDialog and extra to be an
            // UpdateCallback.
            default:
                RoomRankListDialog.runFetchRankList((RoomRankListDialog) this.owner, (UpdateCallback) this.extra);
                break;
        }
    }
}
