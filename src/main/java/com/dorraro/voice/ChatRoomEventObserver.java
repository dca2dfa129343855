/*
 * Relays every lifecycle event it observes to GiftAnimQueue.onLifecycleEvent for the queue given
 * at construction; the event source is not passed on.
 */
package com.dorraro.voice;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class ChatRoomEventObserver implements LifecycleEventObserver {
    public final BaseChatRoomActivity.GiftAnimQueue owner;

    public ChatRoomEventObserver(BaseChatRoomActivity.GiftAnimQueue owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(LifecycleOwner src, Lifecycle.Event evt) {
        BaseChatRoomActivity.GiftAnimQueue.onLifecycleEvent(owner, evt);
    }
}
