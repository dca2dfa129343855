/*
 * Runnable whose mode is fixed by the constructor used. The mixer constructor sets kind 0, so run
 * applies index as the mixing volume. The callback constructor sets kind 1, so run requests a
 * bonus for index and reports to that callback.
 */
package app.chatroom;

import app.request.BonusRequest;

import com.dorraro.voice.AgoraRtcManager;

import callback.UpdateCallback;

/** 按类型执行混音音量设置或 BonusRequest 请求的 Runnable */
public final class DelayedRoomRunnable implements Runnable {
    /** 内部区分操作类型 */
    public final int kind;
    /** 通用数值参数 */
    public final int index;
    /** AudioMixer 或 UpdateCallback */
    public final Object payload;

    public DelayedRoomRunnable(int index, UpdateCallback callback) {
        this.kind = 1;
        this.index = index;
        this.payload = callback;
    }

    public DelayedRoomRunnable(AgoraRtcManager.AudioMixer mixer, int value) {
        kind = 0;
        payload = mixer;
        index = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: ((AgoraRtcManager.AudioMixer) payload).setMixingVolume(index); return;
            default: BonusRequest.requestBonus(index, (UpdateCallback) payload);
        }
    }
}
