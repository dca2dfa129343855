/*
 * On each config change, ignores the new value and tells the adapter its custom item changed. It
 * then queues a ResetTask with the loader on the worker pool, so the adapter is notified before
 * the reset runs.
 */
package com.renlevik.plugin.zenraria;

import util.Pair2;

public final class UpdateObserver
    implements androidx.lifecycle.Observer<Pair2<?, ZenraRiaHelper.ZenraRia>>
{
    public final ZenraRiaFragment2 chat;

    public final ZenraRiaFragment2.ZenraRiaAdapter progress;

    public final ZenraRiaFragment2.ZenraRiaLoader callback;

    public UpdateObserver(ZenraRiaFragment2 chat, ZenraRiaFragment2.ZenraRiaAdapter progress, ZenraRiaFragment2.ZenraRiaLoader callback) {
        this.chat = chat;
        this.progress = progress;
        this.callback = callback;
    }

    @Override
    public final void onChanged(Pair2<?, ZenraRiaHelper.ZenraRia> value) {
        final ZenraRiaFragment2 fragment = chat;
        progress.notifyCustomItemChanged();
        app.chatutil.ServerUrls.workerPool.execute(new ResetTask(callback));
    }
}
