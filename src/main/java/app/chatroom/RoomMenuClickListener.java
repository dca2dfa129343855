/*
 * Click listener shared by two screens. Type 0 opens the rank list for a BaseChatRoomActivity. Any
 * other type shows the room search dialog for a BaseChatRoomListActivity.
 */
package app.chatroom;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorraro.voice.BaseChatRoomActivity;
import com.dorraro.voice.BaseChatRoomListActivity;

import common.customview.RoomSearchDialog;

public final class RoomMenuClickListener
implements View.OnClickListener {

	public final int type;
	public final AppCompatActivity activity;

	/**
	 * activity must be the subclass that matches type, because onClick casts it without checking.
	 */
	public RoomMenuClickListener(AppCompatActivity activity, int type) {
		this.type = type;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		AppCompatActivity activity = this.activity;
		switch (type) {
			default:
				BaseChatRoomListActivity listActivity = (BaseChatRoomListActivity) activity;
				int mode = BaseChatRoomListActivity.DEFAULT_CODE;
				// A null activity throws NullPointerException here, before the search dialog is
				// shown.
				listActivity.getClass();
				RoomSearchDialog.showDialog(listActivity);
				return;
			case 0:
				BaseChatRoomActivity.showRankList((BaseChatRoomActivity) activity);
		}
	}
}
