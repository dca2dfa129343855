/*
 * Forwards a click to a follow-list add-admin handler, a room search list item handler or the
 * manage dialog's background handler, selected by the index fixed at construction.
 */
package common.customview;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class RoomItemClickListener implements View.OnClickListener {
    public final int index;
    public final Object target;
    public final Object targetAsRoomData;

    public RoomItemClickListener(int index, Object target, Object targetAsRoomData) {
        this.index = index;
        this.target = target;
        this.targetAsRoomData = targetAsRoomData;
    }

    @Override
    public final void onClick(View view) {
        switch (this.index) {
            case 0:
                MemberListDialog.FollowListAdapter.onAddAdminClick((MemberListDialog.FollowListAdapter) this.target, (MemberListDialog.ItemVH) this.targetAsRoomData, view);
                break;
            case 1:
                ((RoomSearchDialog.RoomListAdapter) this.target).onItemClick((RoomSearchDialog.RoomItemVH) this.targetAsRoomData, view);
                break;
            // Index 2 and every unmatched value expect an AlertDialog as the second object.
            // Indexes 0 and 1 store a view holder there instead.
            default:
                ChatroomManageDialog.onBackgroundClicked((ChatroomManageDialog) this.target, (AlertDialog) this.targetAsRoomData, view);
                break;
        }
    }
}
