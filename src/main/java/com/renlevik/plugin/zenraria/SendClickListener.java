/*
 * On click, hands the current message's history toggle to the shared worker pool as a
 * HistoryToggleTask, so the content-resolver write happens off the UI thread.
 */
package com.renlevik.plugin.zenraria;

import android.view.View;

import app.chatutil.ServerUrls;

public final class SendClickListener implements View.OnClickListener {
    public final ZenraRiaFragment2 fragment;
    public final androidx.lifecycle.MutableLiveData messageState;
    public final androidx.lifecycle.MutableLiveData enabledState;

    public SendClickListener(
            ZenraRiaFragment2 _fragment,
            androidx.lifecycle.MutableLiveData _messageState,
            androidx.lifecycle.MutableLiveData _enabledState) {
        this.fragment = _fragment;
        this.messageState = _messageState;
        this.enabledState = _enabledState;
    }

    @Override
    public final void onClick(View view) {
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        ZenraRiaFragment2 f = this.fragment;
        f.getClass();
        var msg = (ZenraRiaFragment2.ZenraRiaItem) this.messageState.getValue();
        // A missing message, or one with no texts, makes the click do nothing.
        if (msg != null && msg.texts != null) {
            // The message timestamp serves as the chat id for the status write.
            long id = msg.timestamp;
            var enabledLive = this.enabledState;
            // Read at click time; HistoryToggleTask treats a null value as off.
            Boolean enabled = (Boolean) enabledLive.getValue();
            ServerUrls.workerPool
                    .
                    execute(
                    new HistoryToggleTask(
                        f,
                        enabled,
                        id,
                        msg,
                        enabledLive
                    )
            );
        }
    }
}
