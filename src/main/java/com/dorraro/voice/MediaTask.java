/*
 * Runnable that picks one of three deferred actions by integer kind. Kind 0 finishes a gift
 * animation and starts the next queued gift, kind 1 saves room passwords with the given Context,
 * and any other kind resumes audio mixing. The target is cast to the type that the kind expects.
 */
package com.dorraro.voice;

import android.content.Context;

import app.chatroom.RoomDataManager;

import androidx.core.util.Pair;

import java.io.File;

public final class MediaTask implements Runnable {
    public final int kind;
    public final Object target;

    public MediaTask(Object target, int op) {
        this.kind = op;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseChatRoomActivity.GiftAnimQueue anim = ((VideoPlayerListener) target).owner;
                BaseChatRoomActivity.GiftAnimQueue.clearAnimating(anim);
                // An empty queue leaves the animation idle; otherwise the oldest pair at index 0
                // supplies the gift's name and file.
                if (BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(anim).size() != 0) {
                    Pair next = (Pair) BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(anim).remove(0);
                    BaseChatRoomActivity.GiftAnimQueue.startGift(anim, (String) next.first, (File) next.second);
                }
                break;
            }
            case 1: {
                Context ctx = (Context) target;
                RoomDataManager.savePasswords(ctx);
                break;
            }
            default: {
                AgoraRtcManager.AudioMixer mixer = (AgoraRtcManager.AudioMixer) target;
                mixer.resumeMixing();
                break;
            }
        }
    }
}
