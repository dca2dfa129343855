package common.customview;

import android.view.View;

/**
 * One click listener shared by several dialogs. The index picks the handler, and the target must
 * be the type that handler casts to.
 */
public final class IndexedClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public IndexedClickListener(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.target;
        // Indexes 0 to 4 are fixed. Any other value, negative ones included, runs the
        // UserProfileDialog branch, so adding a case takes that index away from it.
        switch (i) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchFirstItemClick((RoomRankListDialog.RankListAdapter) obj, view);
                break;
            case 1:
                ((BlockUserListDialog) obj).closeDialog(view);
                break;
            case 2:
                ((ChatRoomDailyDialog) obj).getDailyReward();
                break;
            case 3:
                ChatroomManageDialog.onMemberListClicked((ChatroomManageDialog) obj, view);
                break;
            case 4:
                ((MusicPresetDialog) obj).onOkClicked(view);
                break;
            default:
                ((UserProfileDialog) obj).onEnterRoomClicked(view);
                break;
        }
    }
}
