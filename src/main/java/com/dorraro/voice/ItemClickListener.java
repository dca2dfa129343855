/*
 * Click listener for one room row that passes its adapter and view holder to
 * RoomListAdapter.enterRoom; the clicked view is not used.
 */
package com.dorraro.voice;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final BaseChatRoomListActivity.RoomViewHolder item;
    public final BaseChatRoomListActivity.RoomListAdapter owner;

    public ItemClickListener(BaseChatRoomListActivity.RoomListAdapter owner, BaseChatRoomListActivity.RoomViewHolder item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.enterRoom(owner, item);
    }
}
