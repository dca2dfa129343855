/*
 * Runnable that carries out one of two deferred actions chosen by an integer kind. Kind 0 ends a
 * gift animation on the GiftAnimQueue reached through a VideoPlayerListener and starts the next
 * queued gift. Any other kind asks the ChatRoomController to move the current user to the
 * audience, then posts a notice about being taken off the mic. The target's type must match the
 * kind, since each branch casts it unchecked.
 */
package com.dorraro.voice;

import android.content.res.Resources;

import app.chatroom.RoomDataManager;
import app.chatroom.NoopUpdateListener;

import androidx.core.util.Pair;

import java.io.File;

import live.alohanow.chatroom.R;

import model.ChatMessage;

public final class AudioQueueTask implements Runnable {
    public final Object target;
    public final int kind;

    public AudioQueueTask(Object target, int op) {
        this.kind = op;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseChatRoomActivity.GiftAnimQueue anim = ((VideoPlayerListener) target).owner;
                // Clears the animating state first, then takes the oldest pending (name, file)
                // pair at index 0, so gifts play in the order they were queued; an empty list
                // leaves the queue idle.
                BaseChatRoomActivity.GiftAnimQueue.clearAnimating(anim);
                if (BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(anim).size() != 0) {
                    Pair next = (Pair) BaseChatRoomActivity.GiftAnimQueue.getPendingGifts(anim).remove(0);
                    BaseChatRoomActivity.GiftAnimQueue.startGift(anim, (String) next.first, (File) next.second);
                }
                break;
            }
            default: {
                ChatRoomController.UpdateQueue queue = (ChatRoomController.UpdateQueue) target;
                String uid = RoomDataManager.currentIconKey;
                NoopUpdateListener listener = new NoopUpdateListener(0);
                ChatRoomController ctrl = queue.controller;
                // The reply to requestToAudience is not awaited here; the notice below is added as
                // soon as the call returns.
                ctrl.requestToAudience(listener, uid);
                String noticeTxt;
                try {
                    noticeTxt = ChatRoomController.getAppContext(ctrl).getString(R.string.off_mic_timeout);
                } catch (Resources.NotFoundException ex) {
                    // If the string resource is missing, this English text is used so the notice
                    // is still shown.
                    noticeTxt = "No one in the room. You were taken off the mic automatically.";
                }
                ChatMessage notice = new ChatMessage(4, noticeTxt, "10003");
                // The second argument tells addMessage whether a view is attached, and the UI is
                // refreshed only in that same case.
                ChatRoomController.getSeats(ctrl).addMessage(notice, ChatRoomController.getView(ctrl) != null);
                if (ChatRoomController.getView(ctrl) != null) {
                    ((BaseChatRoomActivity) ChatRoomController.getView(ctrl)).refreshUi();
                }
                break;
            }
        }
    }
}
