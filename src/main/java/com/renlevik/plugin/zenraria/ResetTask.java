/*
 * A Runnable that calls the loader's request with -2 each time it runs, on whatever thread runs
 * it.
 */
package com.renlevik.plugin.zenraria;

public final class ResetTask implements Runnable {
    public final ZenraRiaFragment2.ZenraRiaLoader controller;

    public ResetTask(ZenraRiaFragment2.ZenraRiaLoader controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        this.controller.request(-2);
    }
}
