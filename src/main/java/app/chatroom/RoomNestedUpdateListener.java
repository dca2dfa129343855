/*
 * Update callback that forwards each result and payload to ChatRoomController.onEnterRoomResult,
 * together with the owner, name, tag, mode and next callback captured at construction. The
 * constructor stores its icon argument as tag. onUpdate does not pass the activity field on.
 */
package app.chatroom;

import android.app.Activity;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

/** 转发到 ChatRoomController.onEnterRoomResult 的更新回调 */
public final class RoomNestedUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomController 引用 */
    public final ChatRoomController owner;
    public final Activity activity;
    public final String name;
    public final String tag;
    public final int mode;
    /** 后续结果回调 */
    public final UpdateCallback callback;

    public RoomNestedUpdateListener(ChatRoomController owner, Activity activity, String name, String icon,
                                    int mode, UpdateCallback callback) {
        this.owner = owner;
        this.activity = activity;
        this.name = name;
        this.tag = icon;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onUpdate(int result, Object payload) {
        ChatRoomController.onEnterRoomResult(owner, name, tag, mode, callback, result, payload);
    }
}
