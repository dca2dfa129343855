/*
 * Passes a block request's result code to the room list adapter's static onBlockDone handler; the
 * content object is not passed.
 */
package com.dorraro.voice;

import callback.UpdateCallback;

public final class RoomListUpdateCallback implements UpdateCallback {
    public final BaseChatRoomListActivity.RoomListAdapter owner;

    public RoomListUpdateCallback(BaseChatRoomListActivity.RoomListAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int code, Object content) {
        BaseChatRoomListActivity.RoomListAdapter.onBlockDone(owner, code);
    }
}
