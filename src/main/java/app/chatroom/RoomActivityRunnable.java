/*
 * Runnable whose type decides how owner is cast: 0 refreshes messages on a BaseChatRoomActivity,
 * and any other value stops mixing on an AudioMixer. A mismatched owner throws ClassCastException
 * when run.
 */
package app.chatroom;

import com.dorraro.voice.AgoraRtcManager;
import com.dorraro.voice.BaseChatRoomActivity;

/** 附带目标对象和类型码的 Runnable */
public final class RoomActivityRunnable implements Runnable {
    /** 内部区分具体操作逻辑的类型标识 */
    public final int type;
    /** 执行 run 时操作的目标对象（Activity 或 AudioMixer） */
    public final Object owner;

    public RoomActivityRunnable(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: BaseChatRoomActivity.refreshMessages((BaseChatRoomActivity) owner); break;
            default: ((AgoraRtcManager.AudioMixer) owner).stopMixing(); break;
        }
    }
}
