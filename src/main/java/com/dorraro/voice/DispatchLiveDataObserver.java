/*
 * One LiveData observer class serves three owners, chosen by callbackType. Type 0 gives a new list
 * to a room list adapter. Type 1 shows a network-unavailable dialog with an exit choice on a chat
 * room Activity when the value is false. Any other type shows a ban alert on a room list Activity
 * with a long array. The owner and the value must match the types the chosen branch casts to.
 */
package com.dorraro.voice;

import androidx.lifecycle.Observer;

import common.customview.AlertUtil;

import app.chatroom.RoomDialogFinishListener;
import app.chatroom.RoomOkDialogListener;

import java.util.ArrayList;

import live.alohanow.R;

public final class DispatchLiveDataObserver implements Observer {
    public final int callbackType;
    public final Object owner;

    public DispatchLiveDataObserver(Object owner, int callbackType) {
        this.callbackType = callbackType;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object content) {
        switch (callbackType) {
            case 0: {
                ((BaseChatRoomListActivity.RoomListAdapter) owner).updateData((ArrayList) content);
                break;
            }
            case 1: {
                BaseChatRoomActivity activity = (BaseChatRoomActivity) owner;
                if (!((Boolean) content)) {
                    AlertUtil.showAlertDialog(activity, activity.getString(R.string.error_network_not_available), activity.getString(R.string.please_try_again),
                            activity.getString(live.alohanow.chatroom.R.string.exit), new RoomOkDialogListener(activity), new RoomDialogFinishListener(activity, 0));
                }
                break;
            }
            default: {
                AlertUtil.alertBanEvent((BaseChatRoomListActivity) owner, (long[]) content);
                break;
            }
        }
    }
}
