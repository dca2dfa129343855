package common.customview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The second object is an ItemVH for index 0, a RoomItemVH for 1, and an AlertDialog for any other
 * index.
 */
public final class RoomItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsRoomData;

    public RoomItemClickListener(int i, Object obj, Object obj2) {
        this.index = i;
        this.target = obj;
        this.targetAsRoomData = obj2;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        Object obj = this.targetAsRoomData;
        Object obj2 = this.target;
        // Every index above 1, and any negative index, runs onBackgroundClicked.
        switch (i) {
            case 0:
                MemberListDialog.FollowListAdapter.onAddAdminClick((MemberListDialog.FollowListAdapter) obj2, (MemberListDialog.ItemVH) obj, view);
                break;
            case 1:
                ((RoomSearchDialog.RoomListAdapter) obj2).onItemClick((RoomSearchDialog.RoomItemVH) obj, view);
                break;
            default:
                ChatroomManageDialog.onBackgroundClicked((ChatroomManageDialog) obj2, (AlertDialog) obj, view);
                break;
        }
    }
}
