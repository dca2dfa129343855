/*
 * Handles an update result according to callbackType. Type 0 reports an unfollow result code to a
 * room list adapter. Type 1 shows the session provider's message on a chat room Activity, but only
 * for message 120. Any other type passes both message and content to the room list Activity's load
 * handler.
 */
package com.dorraro.voice;

import app.chatroom.RoomDataManager;

import app.reward.RewardAdHelper;

import callback.UpdateCallback;

public final class DispatchUpdateCallback implements UpdateCallback {

    public final int callbackType;
    public final Object owner;

    public DispatchUpdateCallback(Object owner, int callbackType) {
        this.callbackType = callbackType;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int message, Object content) {
        switch (callbackType) {
            case 0: {
                BaseChatRoomListActivity.RoomListAdapter.onUnfollowDone((BaseChatRoomListActivity.RoomListAdapter) owner, message);
                break;
            }
            case 1: {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) owner;
                if (message == 120) {
                    ((RewardAdHelper) RoomDataManager.getSessionProvider()).showMessage(activity, null, null);
                }
                break;
            }
            default: {
                BaseChatRoomListActivity.onRoomListLoaded((BaseChatRoomListActivity) owner, message, content);
                break;
            }
        }
    }
}
