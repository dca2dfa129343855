/*
 * Handles an update result according to callbackType and passes a second stored object along with
 * it. Type 0 gives a room list repository its Context and the loaded rooms. Any other type gives a
 * ChatRoomController its UpdateCallback and the point-cost result. The stored objects must match
 * the casts of the chosen branch.
 */
package com.dorraro.voice;

import android.content.Context;

import callback.UpdateCallback;

public final class DispatchUpdateCallbackX implements UpdateCallback {
    public final int callbackType;
    public final Object owner;
    public final Object callback;

    public DispatchUpdateCallbackX(int callbackType, Object owner, Object callback) {
        this.callbackType = callbackType;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onUpdate(int v, Object content) {
        switch (callbackType) {
            case 0: {
                BaseChatRoomListActivity.RoomListRepository.onRoomsLoaded((BaseChatRoomListActivity.RoomListRepository) owner, (Context) callback, v, content);
                break;
            }
            default: {
                ChatRoomController.onPointCostsLoaded((ChatRoomController) owner, (UpdateCallback) callback, v, content);
                break;
            }
        }
    }
}
