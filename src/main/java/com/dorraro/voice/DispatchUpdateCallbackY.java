/*
 * Acts on a status code according to callbackType. Type 0 reloads a room list repository when the
 * status is 0 and the user is logged in. Type 1 refreshes a room list cache when the status is 0.
 * Any other type passes the status to a BkgTemplateActivity on its UI thread. For types 0 and 1, a
 * status other than 0 does nothing.
 */
package com.dorraro.voice;

import app.chatroom.ActivityResultRunnable;
import app.chatroom.RoomDataManager;

import app.request.MyRoomListRequest;

import callback.UpdateCallback;

public final class DispatchUpdateCallbackY implements UpdateCallback {

    public final int callbackType;

    public final Object owner;

    public DispatchUpdateCallbackY(Object owner, int callbackType) {
        this.callbackType = callbackType;
        this.owner = owner;
    }

    @Override
    public final void onUpdate(int status, Object data) {
        switch (callbackType) {
            case 0: {
                BaseChatRoomListActivity.RoomListRepository repository = (BaseChatRoomListActivity.RoomListRepository) owner;
                if (status == 0 && RoomDataManager.isLoggedIn()) {
                    repository.load();
                }
                break;
            }
            case 1: {
                MyRoomListRequest.RoomListCache referrerRef = ((MyRoomListRequest.RoomListCache) owner);
                if (status == 0) {
                    referrerRef.refresh();
                }
                break;
            }
            default: {
                BkgTemplateActivity activity = (BkgTemplateActivity) owner;
                // runOnUiThread runs the task at once when already on the UI thread, and otherwise
                // queues it there.
                activity.runOnUiThread(new ActivityResultRunnable(activity, status));
                break;
            }
        }
    }
}
