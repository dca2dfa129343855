/*
 * Routes a click to one of six handlers across the rank, block-list, daily, manage, music-preset
 * and profile dialogs, using the index fixed at construction. Target is cast only when the click
 * arrives.
 */
package common.customview;

import android.view.View;

public final class IndexedClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public IndexedClickListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchFirstItemClick((RoomRankListDialog.RankListAdapter) this.target, view);
                break;
            case 1:
                ((BlockUserListDialog) this.target).closeDialog(view);
                break;
            // Index 2 ignores the clicked view and calls getDailyReward with no arguments.
            case 2:
                ((ChatRoomDailyDialog) this.target).getDailyReward();
                break;
            case 3:
                ChatroomManageDialog.onMemberListClicked((ChatroomManageDialog) this.target, view);
                break;
            case 4:
                ((MusicPresetDialog) this.target).onOkClicked(view);
                break;
            // Index 5 and any other unmatched value need target to be a UserProfileDialog.
            default:
                ((UserProfileDialog) this.target).onEnterRoomClicked(view);
                break;
        }
    }
}
