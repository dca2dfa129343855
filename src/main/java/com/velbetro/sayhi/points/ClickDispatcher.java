/*
 * Routes a view click to one of two static handlers, chosen by an integer type fixed at
 * construction, so one listener class serves both the offer list and the VIP list; the stored
 * target and data are cast to suit that type.
 */
package com.velbetro.sayhi.points;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ClickDispatcher implements View.OnClickListener {
    public final RecyclerView.Adapter target;
    public final Object data;
    public final int type;

    public ClickDispatcher(RecyclerView.Adapter target, Object data, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        Object data = this.data;
        RecyclerView.Adapter target = this.target;
        // Type 0 expects an OfferAdapter and a Dialog, and every other value falls to the VIP list
        // branch, so a target or data of the wrong class throws ClassCastException.
        switch (type) {
            case 0:
                BuyPointsActivity.OfferWallFragment.OfferAdapter.dismissAndShowVip(
                        (BuyPointsActivity.OfferWallFragment.OfferAdapter) target, (Dialog) data);
                return;
            default:
                VipDialog.VipListAdapter.onItemClicked((VipDialog.VipListAdapter) target,
                        (VipDialog.ListViewHolder) data);
                return;
        }
    }
}
