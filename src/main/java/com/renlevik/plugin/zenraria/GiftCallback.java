package com.renlevik.plugin.zenraria;

import android.content.Context;

import com.velbetro.sayhi.ChatHelper;

/**
 * Kind 0 starts the Lottie animation of a prompt cell (target: ZenraRiaFragment2's view holder),
 * posted after its repeat count is set. Kind 1 clears the chat with the voice mate (target: a
 * Context); it writes the provider, so it runs on the worker pool.
 */
public final class GiftCallback implements Runnable {
    public final Object target;
    public final int kind;

    public GiftCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ZenraRiaFragment2.ZenraRiaViewHolder) this.target).animationView.playAnimation();
                return;
            default:
                ChatHelper.deleteChat((Context) this.target, "chatgpt");
                return;
        }
    }
}
