package com.chatroom.app;

import android.app.Activity;
import android.content.Context;

import app.chatroom.RoomDataManager;
import app.reward.RewardAdHelper;

import com.dorraro.voice.BaseChatRoomListActivity;

/**
 * The room-list hub as declared in the manifest; started by ChatRoomJoinDialog with the extras
 * live.aha.dt .. dt6.
 */
public class ChatRoomListAHAActivity extends BaseChatRoomListActivity {

    @Override
    protected void initSession(Context context) {
        RoomDataManager.setSessionProvider(new RewardAdHelper((Activity) context));
    }
}
