/*
 * Click listener whose type fixes how owner is cast. Type 0 treats owner as a BaseChatRoomActivity
 * and calls onMusicClicked. Any other type treats it as an AlertDialog and dismisses it, so a
 * mismatched owner throws ClassCastException.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorraro.voice.BaseChatRoomActivity;

/** 房间页面点击监听器，按类型分派 */
public final class RoomActionClickListener implements View.OnClickListener {
    /** 内部区分类型；0=调用 onMusicClicked，其他=关闭对话框 */
    public final int type;
    /** 持有的关联对象（activity 或 dialog） */
    public final Object owner;

    public RoomActionClickListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: BaseChatRoomActivity.onMusicClicked((BaseChatRoomActivity) owner); break;
            default: ((AlertDialog) owner).dismiss();
        }
    }
}
