/*
 * Forwards a tap on one buddy-picker row to BuddyAdapter.handleItemClick, carrying the row's
 * holder so the clicked position is read at tap time rather than when the row was created.
 */
package app.dialog2;

import app.dialog2.Dialogs.BuddyPickerFragment.BuddyAdapter;

import common.customview.MyViewHolder;

public final class BuddyClickListener implements android.view.View.OnClickListener {
    public final BuddyAdapter adapter;
    public final MyViewHolder holder;

    public BuddyClickListener(BuddyAdapter adapter, MyViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(android.view.View v) {
        BuddyAdapter.handleItemClick(adapter, holder);
    }
}
