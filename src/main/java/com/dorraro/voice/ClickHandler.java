/*
 * Shared click listener whose integer kind picks the static handler that receives the two stored
 * objects. Kind 0 forwards an effect list item click to EffectListAdapter.onItemClicked; any other
 * kind passes an activity and an AlertDialog to BaseChatRoomActivity.shareToBuddy. The stored
 * objects are cast unchecked, so they must match the kind; the clicked view is ignored.
 */
package com.dorraro.voice;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClickHandler(int op, Object first, Object second) {
        this.kind = op;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0:
                RoomEffectPreviewActivity.EffectListAdapter holder =
                        (RoomEffectPreviewActivity.EffectListAdapter) first;
                RoomEffectPreviewActivity.EffectViewHolder item =
                        (RoomEffectPreviewActivity.EffectViewHolder) second;
                RoomEffectPreviewActivity.EffectListAdapter.onItemClicked(holder, item);
                break;
            default:
                BaseChatRoomActivity act = (BaseChatRoomActivity) first;
                AlertDialog sheet = (AlertDialog) second;
                BaseChatRoomActivity.shareToBuddy(act, sheet);
                break;
        }
    }
}
