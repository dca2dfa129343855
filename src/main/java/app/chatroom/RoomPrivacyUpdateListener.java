/*
 * Update callback that hands each result code to ChatRoomController.onSeatMuteResult with the
 * owner, seat index, flag and next callback fixed at construction. The info argument is not
 * forwarded, so onSeatMuteResult sees only the code.
 */
package app.chatroom;

import com.dorraro.voice.ChatRoomController;

import callback.UpdateCallback;

/** 转交 ChatRoomController.onSeatMuteResult 的结果回调 */
public final class RoomPrivacyUpdateListener implements UpdateCallback {
    /** 持有的 ChatRoomController 引用 */
    public final ChatRoomController owner;
    /** 座位索引 */
    public final int index;
    /** 传给 onSeatMuteResult 的标志 */
    public final boolean flag;
    /** 后续操作的结果回调 */
    public final UpdateCallback callback;

    public RoomPrivacyUpdateListener(ChatRoomController owner, int index, boolean flag,
                                     UpdateCallback next) {
        this.owner = owner;
        this.index = index;
        this.flag = flag;
        this.callback = next;
    }

    @Override
    public final void onUpdate(int result, Object info) {
        boolean flagValue = flag;
        UpdateCallback next = callback;
        ChatRoomController.onSeatMuteResult(owner, index, flagValue, next, result);
    }
}
