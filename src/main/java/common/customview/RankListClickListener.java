/*
 * Forwards a click either to a rank-list adapter's third-item dispatcher (mode 0) or to
 * ChatroomManageDialog's announcement-menu handler (any other mode).
 */
package common.customview;

import android.view.View;

public final class RankListClickListener implements View.OnClickListener {
    public final int mode;
    public final Object target;

    public RankListClickListener(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Object target = this.target;
        // The target is held as Object and cast by mode when the click fires. Passing the wrong
        // kind for the mode throws ClassCastException.
        switch (mode) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchThirdItemClick((RoomRankListDialog.RankListAdapter) target, view);
                return;
            default:
                ChatroomManageDialog.onAnnouncementMenuClicked((ChatroomManageDialog) target, view);
                return;
        }
    }
}
