package com.velbetro.sayhi;

import android.content.Context;

import java.util.HashSet;

import callback.UpdateCallback;

/**
 * Background jobs of ChatManager, chosen by kind: 4 fetches a batch of user ids
 * (ChatManager.fetchUsers), 5 downloads a url into a local file (ChatManager.downloadAndSave).
 */
final class ContactTask implements Runnable {
    final Object first;
    final Object second;
    final Object third;
    final int kind;

    ContactTask(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        switch (kind) {
            case 4:
                ChatManager.fetchUsers((ChatManager) first, (HashSet<String>) second, (Context) third);
                break;
            default:
                ChatManager.downloadAndSave((String) first, (String) second, (UpdateCallback) third);
        }
    }
}
