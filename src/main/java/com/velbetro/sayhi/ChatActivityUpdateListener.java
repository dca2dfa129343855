/*
 * Forwards each update's payload to the chat activity as a String to send, passing false as the
 * second flag and ignoring the update code.
 */
package com.velbetro.sayhi;

import callback.UpdateCallback;

public final class ChatActivityUpdateListener implements UpdateCallback {
    public final ChatActivity activity;

    public ChatActivityUpdateListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUpdate(int code, Object obj) {
        this.activity.getClass();
        this.activity.sendMessage((String) obj, false);
    }
}
