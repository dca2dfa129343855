/*
 * Click listener that pairs one room cache entry with the activity and passes both to
 * BaseChatRoomActivity.onFollowClicked on each click; the clicked view is not used.
 */
package app.chatroom;

import android.view.View;

import app.request.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

/** 点击后转交 BaseChatRoomActivity.onFollowClicked 的监听器 */
public final class RoomEntryClickListener implements View.OnClickListener {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;
    /** 被操作的房间缓存条目 */
    public final MyRoomListRequest.RoomListCache entry;

    public RoomEntryClickListener(BaseChatRoomActivity activity, MyRoomListRequest.RoomListCache entry) {
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        BaseChatRoomActivity.onFollowClicked(activity, entry);
    }
}
