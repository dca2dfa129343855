/*
 * Long-click listener for one room row that passes its adapter and view holder to
 * RoomListAdapter.showRoomActions.
 */
package com.dorraro.voice;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final BaseChatRoomListActivity.RoomViewHolder item;
    public final BaseChatRoomListActivity.RoomListAdapter owner;

    public ItemLongClickListener(BaseChatRoomListActivity.RoomListAdapter owner, BaseChatRoomListActivity.RoomViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final boolean onLongClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.showRoomActions(owner, item);
        // Returning true marks the long click as consumed, so Android does not also deliver a
        // regular click for the same press.
        return true;
    }
}
