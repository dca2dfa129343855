/*
 * Observes an ArrayList value and hands it to one of two list update handlers, chosen by the index
 * fixed at construction. Index 0 goes to a gift-history list adapter, any other index to a member
 * pager adapter.
 */
package common.customview;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class ItemClickListener implements Observer {
    public final int index;
    public final RecyclerView.Adapter target;

    public ItemClickListener(int i, RecyclerView.Adapter adapter) {
        this.index = i;
        this.target = adapter;
    }

    @Override
    public final void onChanged(Object obj) {
        RecyclerView.Adapter adapter = this.target;
        switch (this.index) {
            case 0:
                GiftHistoryDialog.GiftListAdapter.handleDataUpdate((GiftHistoryDialog.GiftListAdapter) adapter, (ArrayList) obj);
                break;
            // Every index but 0 needs target to be a MemberListDialog.PagerAdapter.
            default:
                MemberListDialog.updateFollowData((MemberListDialog.PagerAdapter) adapter, (ArrayList) obj);
                break;
        }
    }
}
