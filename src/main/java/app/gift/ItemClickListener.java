/*
 * Click listener for one gift grid cell; it hands its adapter and view holder to
 * GiftItemAdapter.onItemClick, which looks up the holder's position when the click happens.
 */
package app.gift;

import android.view.View;

public final class ItemClickListener implements  View.OnClickListener{

    public final GiftDialog.GiftItemAdapter adapter;
    public final GiftDialog.GiftItemAdapter.ItemViewHolder holder;

    public ItemClickListener(GiftDialog.GiftItemAdapter adapter, GiftDialog.GiftItemAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View v) {
        GiftDialog.GiftItemAdapter.onItemClick(this.adapter, this.holder);
    }
}
