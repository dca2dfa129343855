/*
 * Update callback that reports a follow or unfollow outcome. It passes the activity, the follow
 * flag, the room cache entry and the result code to BaseChatRoomActivity.onFollowResult, and drops
 * the payload argument.
 */
package app.chatroom;

import app.request.MyRoomListRequest;

import com.dorraro.voice.BaseChatRoomActivity;

import callback.UpdateCallback;

/** 关注/取消关注操作的结果回调 */
public final class RoomPermissionUpdateListener implements UpdateCallback {
    /** 持有的 Activity 实例 */
    public final BaseChatRoomActivity activity;
    /** 是否执行关注操作 */
    public final boolean flag;
    /** 被操作的房间缓存条目 */
    public final MyRoomListRequest.RoomListCache callback;

    public RoomPermissionUpdateListener(BaseChatRoomActivity activity, boolean flag,
                                        MyRoomListRequest.RoomListCache callback) {
        this.activity = activity;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void onUpdate(int result, Object prompts) {
        BaseChatRoomActivity.onFollowResult(activity, flag, callback, result);
    }
}
