/*
 * Animation listener for gift playback that hands each end-of-playback event to the
 * GiftAnimQueue's handler instead of acting on the callback's thread. Completion and failure post
 * tasks that clear the animating state and start the next queued gift, while destruction only
 * clears the animating state.
 */
package com.dorraro.voice;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

final class VideoPlayerListener implements IAnimListener {
    final BaseChatRoomActivity.GiftAnimQueue owner;

    VideoPlayerListener(BaseChatRoomActivity.GiftAnimQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onVideoDestroy() {
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new DelayedSwipeRefresh(this, 1));
    }

    @Override
    public final boolean onVideoConfigReady(AnimConfig info) {
        // Returning true lets playback proceed with the given config.
        return true;
    }

    @Override
    public final void onFailed(int code, String msg) {
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new MediaTask(this, 0));
    }

    @Override
    public final void onVideoRender(int cur, AnimConfig info) {
    }

    @Override
    public final void onVideoComplete() {
        BaseChatRoomActivity.GiftAnimQueue.getHandler(owner).post(new AudioQueueTask(this, 0));
    }

    @Override
    public final void onVideoStart() {
    }
}
