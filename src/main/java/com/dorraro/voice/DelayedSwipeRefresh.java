/*
 * Runnable for several small deferred actions, chosen by an integer kind and applied to one target
 * whose type must fit that kind. The kinds reapply a room background, end a gift animation without
 * starting the next one, call RoomListAdapter.showActionSucceeded, move the current user off the
 * mic with a notice, and clear a SwipeRefreshLayout background. Any other kind pauses audio
 * mixing.
 */
package com.dorraro.voice;

import android.content.res.Resources;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.chatroom.NoOpUpdateListener;
import app.chatroom.RoomDataManager;

import live.alohanow.chatroom.R;

import model.ChatMessage;

public final class DelayedSwipeRefresh implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedSwipeRefresh(Object target, int op) {
        this.kind = op;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BaseChatRoomActivity.BackgroundHolder holder = (BaseChatRoomActivity.BackgroundHolder) target;
                BaseChatRoomActivity.BackgroundHolder.reapplyBackground(holder);
                break;
            }
            case 1:
                BaseChatRoomActivity.GiftAnimQueue anim = ((VideoPlayerListener) target).owner;
                // Unlike the completion paths in MediaTask and AudioQueueTask, this kind only
                // clears the animating state and does not dequeue the next pending gift.
                BaseChatRoomActivity.GiftAnimQueue.clearAnimating(anim);
                break;
            case 2: {
                BaseChatRoomListActivity.RoomListAdapter holder = (BaseChatRoomListActivity.RoomListAdapter) target;
                BaseChatRoomListActivity.RoomListAdapter.showActionSucceeded(holder);
                break;
            }
            case 3: {
                ChatRoomController.UpdateQueue queue = (ChatRoomController.UpdateQueue) target;
                String uid = RoomDataManager.currentIconKey;
                NoOpUpdateListener noop = new NoOpUpdateListener();
                ChatRoomController ctrl = queue.controller;
                ctrl.requestToAudience(noop, uid);
                // The whole notice step sits inside the try. If the string is missing, no message
                // is added and no refresh happens, although the move to the audience has already
                // been requested.
                try {
                    ChatMessage notice = new ChatMessage(4,
                            ChatRoomController.getAppContext(ctrl).getString(R.string.off_mic_timeout_auto_off),
                            "10003");
                    // addMessage is told whether a view is attached, and the refresh below uses
                    // the same check.
                    ChatRoomController.getSeats(ctrl).addMessage(notice, ChatRoomController.getView(ctrl) != null);
                    if (ChatRoomController.getView(ctrl) != null) {
                        ((BaseChatRoomActivity) ChatRoomController.getView(ctrl)).refreshUi();
                    }
                } catch (Resources.NotFoundException ignored) {
                }
                break;
            }
            case 4:
                SwipeRefreshLayout pg = (SwipeRefreshLayout) target;
                int idx = BaseChatRoomListActivity.RoomListFragment.TAB_INDEX;
                // Color 0 is fully transparent in Android's ARGB color format.
                pg.setBackgroundColor(0);
                break;
            default:
                // Every kind outside 0 to 4 falls through to here and pauses mixing.
                AgoraRtcManager.AudioMixer mixer = (AgoraRtcManager.AudioMixer) target;
                mixer.pauseMixing();
                break;
        }
    }
}
