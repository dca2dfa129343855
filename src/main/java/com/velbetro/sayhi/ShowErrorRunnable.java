package com.velbetro.sayhi;

import android.app.Activity;

import app.chatutil.SessionPrefs;

/**
 * Run on the UI thread after a friend-info reply: checks the message type derived from the join
 * time against the stored sync key (ChatManager.isSuccessCode resyncs on a mismatch) and stores it
 * when it fits.
 */
final class ShowErrorRunnable implements Runnable {
    final Activity activity;
    final int type;
    final String id;

    ShowErrorRunnable(Activity activity, int type, String id) {
        this.activity = activity;
        this.type = type;
        this.id = id;
    }

    @Override
    public void run() {
        if (ChatManager.isSuccessCode(activity, type)) {
            SessionPrefs.setSyncKey(activity, type);
        }
    }
}
