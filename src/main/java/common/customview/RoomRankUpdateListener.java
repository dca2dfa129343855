/*
 * Captures two rank lists, their two list adapters and the pager adapter, and passes them with
 * each update result to RoomRankListDialog.dispatchUsersLoaded.
 */
package common.customview;

import java.util.ArrayList;

import callback.UpdateCallback;

public final class RoomRankUpdateListener implements UpdateCallback {
    public final ArrayList list;
    public final ArrayList list2;
    public final RoomRankListDialog.RankListAdapter adapter;
    public final RoomRankListDialog.RankListAdapter adapter2;
    public final RoomRankListDialog.RankPagerAdapter pagerAdapter;

    /**
     * The constructor takes each adapter followed by its list. onUpdate passes both lists first,
     * then both adapters, then the pager adapter.
     */
    public RoomRankUpdateListener(RoomRankListDialog.RankListAdapter adapter, ArrayList list, RoomRankListDialog.RankListAdapter adapter2, ArrayList list2, RoomRankListDialog.RankPagerAdapter pagerAdapter) {
        this.list = list;
        this.list2 = list2;
        this.adapter = adapter;
        this.adapter2 = adapter2;
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public final void onUpdate(int i, Object obj) {
        RoomRankListDialog.dispatchUsersLoaded(this.list, this.list2, this.adapter, this.adapter2, this.pagerAdapter, i, obj);
    }
}
