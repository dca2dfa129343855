/*
 * Flips one message's history status off the UI thread. It writes a short status code for the chat
 * through the activity's content resolver, updates the item's favourite flag and posts the new
 * enabled value. Code 1 clears the favourite and code 2 sets it; 1 is also the code
 * ClearHistoryTask writes when it removes an entry.
 */
package com.renlevik.plugin.zenraria;

import com.velbetro.sayhi.ChatHelper;

public final class HistoryToggleTask implements Runnable {
    public final ZenraRiaFragment2 fragment;
    public final Boolean enabled;
    public final long chatId;
    public final ZenraRiaFragment2.ZenraRiaItem message;
    public final androidx.lifecycle.MutableLiveData historyState;

    public HistoryToggleTask(
            ZenraRiaFragment2 _fragment,
            Boolean enabled,
            long _chatId,
            ZenraRiaFragment2.ZenraRiaItem _message,
            androidx.lifecycle.MutableLiveData _historyState) {
        this.fragment = _fragment;
        this.enabled = enabled;
        this.chatId = _chatId;
        this.message = _message;
        this.historyState = _historyState;
    }

    @Override
    public final void run() {
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        var c = this.fragment.getActivity();
        // A fragment detached from its activity has no content resolver to use, so the toggle is
        // skipped and nothing is posted.
        if (c != null) {
            // A null enabled value counts as off, so the else branch runs and sets the favourite.
            if (this.enabled != null && this.enabled) {
                ChatHelper.setMyselfStatus(
                        c.getContentResolver(),
                        "chatgpt_history",
                        (short) 1,
                        this.chatId
                );
                this.message.favourite = false;
                this.historyState.postValue(Boolean.FALSE);
            } else {
                ChatHelper.setMyselfStatus(
                        c.getContentResolver(),
                        "chatgpt_history",
                        (short) 2,
                        this.chatId
                );
                this.message.favourite = true;
                this.historyState.postValue(Boolean.TRUE);
            }
        }
    }
}
