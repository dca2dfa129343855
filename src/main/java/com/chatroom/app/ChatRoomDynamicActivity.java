package com.chatroom.app;

import com.dorraro.voice.BaseChatRoomActivity;

/**
 * The room screen as declared in the manifest; started by RewardAdHelper.openChatRoom with the
 * extras rid, eTitle and rname.
 */
public class ChatRoomDynamicActivity extends BaseChatRoomActivity {
}
