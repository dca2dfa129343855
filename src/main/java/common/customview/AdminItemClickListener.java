/*
 * Routes a view click to one of two adapter handlers, chosen by the index fixed at construction.
 * The stored adapter and holder are cast only when the click arrives.
 */
package common.customview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class AdminItemClickListener implements View.OnClickListener {
    public final int index;
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;

    public AdminItemClickListener(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int i) {
        this.index = i;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        RecyclerView.ViewHolder viewHolder = this.holder;
        RecyclerView.Adapter recyclerAdapter = this.adapter;
        switch (i) {
            case 0:
                MemberListDialog.AdminListAdapter.onProfileClick((MemberListDialog.AdminListAdapter) recyclerAdapter, (MemberListDialog.ItemVH) viewHolder, view);
                break;
            // Any index other than 0 lands here. The pair must then be a CountryListAdapter and a
            // CountryVH, or the casts throw ClassCastException.
            default:
                ((RoomSearchDialog.CountryListAdapter) recyclerAdapter).onCountryItemClick((RoomSearchDialog.CountryVH) viewHolder, view);
                break;
        }
    }
}
