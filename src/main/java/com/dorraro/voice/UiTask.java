/*
 * Runs one of two callbacks chosen by type: 0 applies the BackgroundHolder held in data, and any
 * other value reports finished mixing to the AudioMixer held in data. The constructor takes data
 * before type.
 */
package com.dorraro.voice;

public final class UiTask implements Runnable {

    public final int type;
    public final Object data;

    public UiTask(Object data, int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0 -> BaseChatRoomActivity.BackgroundHolder.applyBackground((BaseChatRoomActivity.BackgroundHolder) data);
            default -> ((AgoraRtcManager.AudioMixer) data).onMixingFinished();
        }
    }
}
