/*
 * Wraps adapter.notifyItemChanged(position) as a Runnable that can be run later; any exception is
 * printed and not rethrown.
 */
package com.velbetro.sayhi.viewhelper;

public final class NotifyRunnable implements Runnable {
    public final AnimListActivity.AnimAdapter adapter;
    public final int position;

    public NotifyRunnable(AnimListActivity.AnimAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            adapter.notifyItemChanged(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
