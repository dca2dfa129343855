package common.customview;

import android.view.View;

/**
 * Indexes 0 and 1 pick fixed handlers. Every other value, not just 2, runs
 * MusicPresetDialog.onClearClicked.
 */
public final class RankClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public RankClickListener(Object obj, int i) {
        this.index = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.target;
        switch (i) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchSecondItemClick((RoomRankListDialog.RankListAdapter) obj, view);
                break;
            case 1:
                ChatroomManageDialog.onBlockListClicked((ChatroomManageDialog) obj, view);
                break;
            default:
                ((MusicPresetDialog) obj).onClearClicked(view);
                break;
        }
    }
}
