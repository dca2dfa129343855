/*
 * Runnable for the UI thread that clears the gift activity's loading flag so further pages can be
 * requested.
 */
package com.velbetro.sayhi.profile;

final class ClearLoadingTask implements Runnable {
    final GiftUpdateListener listener;

    ClearLoadingTask(GiftUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.loading = false;
    }
}
