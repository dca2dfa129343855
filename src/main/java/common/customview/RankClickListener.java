/*
 * Routes a click to a rank list item handler, the manage dialog's block list handler or the music
 * preset clear handler, chosen by the index set at construction.
 */
package common.customview;

import android.view.View;

public final class RankClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;

    public RankClickListener(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                RoomRankListDialog.RankListAdapter.dispatchSecondItemClick((RoomRankListDialog.RankListAdapter) this.target, view);
                break;
            case 1:
                ChatroomManageDialog.onBlockListClicked((ChatroomManageDialog) this.target, view);
                break;
            // Index 2 and any unmatched value land here, with target as a MusicPresetDialog.
            default:
                ((MusicPresetDialog) this.target).onClearClicked(view);
                break;
        }
    }
}
