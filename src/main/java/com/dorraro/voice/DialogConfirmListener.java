/*
 * Dialog button listener that calls RoomListAdapter.toggleFollow for the room entry captured at
 * construction. The which argument is ignored, so every button of the dialog has this effect.
 */
package com.dorraro.voice;

import android.content.DialogInterface;

public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final BaseChatRoomListActivity.RoomListAdapter owner;
    public final model.RoomInfo entry;

    public DialogConfirmListener(BaseChatRoomListActivity.RoomListAdapter owner, model.RoomInfo entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseChatRoomListActivity.RoomListAdapter.toggleFollow(owner, entry);
    }
}
