/*
 * Observes LiveData and pushes each new value into one of three adapters, chosen by the index
 * fixed at construction. The value's type depends on the branch: an int array for index 0 and an
 * ArrayList otherwise.
 */
package common.customview;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RoomListObserver implements Observer {

    public final RecyclerView.Adapter adapter;

    public final int index;

    public RoomListObserver(int i, RecyclerView.Adapter adapter) {
        this.index = i;
        this.adapter = adapter;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.index) {
            case 0:
                ChatRoomDailyDialog.refreshAdapter((ChatRoomDailyDialog.BonusAdapter) this.adapter, (int[]) obj);
                break;
            case 1:
                MemberListDialog.PagerAdapter.updateMemberList((MemberListDialog.PagerAdapter) this.adapter, (ArrayList) obj);
                break;
            // Index 2 and any unmatched value update a RoomSearchDialog.RoomListAdapter.
            default:
                ((RoomSearchDialog.RoomListAdapter) this.adapter).updateData((ArrayList) obj);
                break;
        }
    }
}
