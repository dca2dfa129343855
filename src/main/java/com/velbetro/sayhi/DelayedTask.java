/*
 * Runnable with two behaviours picked by kind. Kind 0 sleeps 200 ms on the current thread, then
 * posts a scroll-to-last-item DispatchRunnable onto the chat activity's UI thread. Any other kind
 * reloads the avatar of the target ChatActivity.
 */
package com.velbetro.sayhi;

public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {
        switch (kind) {
            case 0: {
                ChatActivity.ChatReceiver receiver = (ChatActivity.ChatReceiver) target;
                receiver.getClass();
                try {
                    Thread.sleep(200L);
                    receiver.activity.runOnUiThread(new DispatchRunnable(receiver, 0));
                } catch (Exception ignored) {
                }
                return;
            }
            default: {
                ChatActivity.reloadAvatar((ChatActivity) target);
            }
        }
    }
}
