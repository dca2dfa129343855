/*
 * Refreshes the page label of the held HistoryActivity by calling updatePageLabel each time it
 * runs.
 */
package com.velbetro.sayhi;

final class HistoryRefreshRunnable implements Runnable {
    final HistoryActivity activity;

    HistoryRefreshRunnable(HistoryActivity a) {
        activity=a;
    }

    @Override
    public void run() {
        HistoryActivity.updatePageLabel(activity);
    }
}
