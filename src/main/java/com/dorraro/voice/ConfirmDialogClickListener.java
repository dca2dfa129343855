/*
 * A click listener that passes the room list adapter, the room and the dialog it was built with to
 * the adapter's static reportRoom method when tapped.
 */
package com.dorraro.voice;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import model.RoomInfo;

public final class ConfirmDialogClickListener implements View.OnClickListener {
    public final BaseChatRoomListActivity.RoomListAdapter owner;
    public final RoomInfo item;
    public final AlertDialog dialog;

    public ConfirmDialogClickListener(BaseChatRoomListActivity.RoomListAdapter owner, RoomInfo item, AlertDialog dialog) {
        this.owner = owner;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        BaseChatRoomListActivity.RoomListAdapter.reportRoom(owner, item, dialog);
    }
}
