/*
 * Records a status of 2 for "chatgpt" with the message timestamp, through ChatHelper and the
 * fragment's content resolver. HistoryRunnable queues it on the worker pool. The fragment must
 * still have a context when it runs.
 */
package com.renlevik.plugin.zenraria;

import com.velbetro.sayhi.ChatHelper;

public final class SaveHistoryRunnable
    implements Runnable
{
    public final ZenraRiaFragment.ChatMessage entry;
    public final ZenraRiaFragment.OwnerHolder owner;

    public SaveHistoryRunnable(ZenraRiaFragment.OwnerHolder owner, ZenraRiaFragment.ChatMessage entry) {
        this.owner = owner;
        this.entry = entry;
    }

    @Override
    public final void run() {
        ChatHelper.setMyselfStatus(owner.fragment.getContext().getContentResolver(), "chatgpt", (short) 2, entry.timestamp);
    }
}
