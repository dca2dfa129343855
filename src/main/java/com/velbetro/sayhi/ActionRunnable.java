/*
 * Runs one deferred action picked by selector: case 0 starts the session's poll loop, case 1 shows
 * the chat points dialog, and any other value refreshes the activity, sets RESULT_FIRST_USER and
 * finishes it.
 */
package com.velbetro.sayhi;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

/**
 * arg must be a AccountSession for selector 0, a ChatActivity for 1, and a FragmentActivity
 * otherwise, or the cast throws.
 */
public final class ActionRunnable implements Runnable {
    public final int selector;
    public final Object arg;

    public ActionRunnable(Object arg, int i) {
        this.selector = i;
        this.arg = arg;
    }

    @Override
    public final void run() {
    	int selector = this.selector;
        Object arg = this.arg;
        switch (selector) {
            case 0: {
                AccountSession svc = (AccountSession) arg;
                svc.pollLoop();
                break;
            }
            case 1: {
                ChatActivity chatActivity = (ChatActivity) arg;
                ChatActivity.showPointsDialogSafely(chatActivity);
                break;
            }
            default: {
            	FragmentActivity act = (FragmentActivity) arg;
            	ChatHelper.refreshIfAlive(act);
            	// Set before finish so the caller's onActivityResult gets this code rather than
            	// the default RESULT_CANCELED.
            	act.setResult(Activity.RESULT_FIRST_USER);
            	act.finish();
            }
        }
    }
}
