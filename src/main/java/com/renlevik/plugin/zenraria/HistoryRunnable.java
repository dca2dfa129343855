/*
 * Scrolls the list to its last message. When sound is enabled and that message is type 1 with a
 * key that is neither empty nor "0", it plays the message through the AudioPlayer using its id,
 * key and content. It then queues a SaveHistoryRunnable for that message on the worker pool. The
 * message list must not be empty when sound is enabled, since messages.get(-1) would throw.
 */
package com.renlevik.plugin.zenraria;

import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class HistoryRunnable
    implements Runnable
{
    public final ZenraRiaFragment.OwnerHolder owner;
    public final RecyclerView recyclerView;
    public final ArrayList<ZenraRiaFragment.ChatMessage> messages;
    public final ZenraRiaFragment.AudioPlayer store;

    public HistoryRunnable(ZenraRiaFragment.OwnerHolder owner, RecyclerView recyclerView, ArrayList<ZenraRiaFragment.ChatMessage> messages, ZenraRiaFragment.AudioPlayer store) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.messages = messages;
        this.store = store;
    }

    @Override
    public final void run() {
        final ZenraRiaFragment.OwnerHolder h = this.owner;
        final int lastentry = messages.size() - 1;
        recyclerView.scrollToPosition(lastentry);
        if (ZenraRiaHelper.isSoundEnabled(h.fragment.getContext())) {
            ZenraRiaFragment.ChatMessage vmentry = messages.get(messages.size() - 1);
            if (vmentry.type == 1) {
                final String url = vmentry.key;
                if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "0")) {
                    store.play(vmentry.id,url,vmentry.content);
                    app.chatutil.ServerUrls.workerPool.execute(new SaveHistoryRunnable(h, vmentry));
                }
            }
        }
    }
}
