/*
 * Marks one chat's history status as 1 through the activity's content resolver on whatever thread
 * runs this task. It then switches to the UI thread to remove the matching entry from the
 * favourites adapter. The store, chat id and callback are captured at construction, so the
 * UI-thread step uses the same values as the write.
 */
package com.renlevik.plugin.zenraria;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.ChatHelper;

public final class ClearHistoryTask implements Runnable {
    public final FavouriteDialogFragment.FavouriteAdapter store;
    public final Activity activity;
    public final long chatId;
    public final FavouriteDialogFragment.FavouriteItem callback;

    public ClearHistoryTask(
            FavouriteDialogFragment.FavouriteAdapter _store, FragmentActivity _activity, long _chatId,
            FavouriteDialogFragment.FavouriteItem _callback
    ) {
        this.store = _store;
        this.activity = _activity;
        this.chatId = _chatId;
        this.callback = _callback;
    }

    @Override
    public final void run() {
        var s = this.store;
        // Throws NullPointerException here if store is null, before any status is written.
        s.getClass();
        var c = this.activity;
        var r = c.getContentResolver();
        var clickedChatId = this.chatId;
        ChatHelper.setMyselfStatus(r, "chatgpt_history", (short) 1, clickedChatId);
        var cb = this.callback;
        c.runOnUiThread(
                new Runnable() {
                    public final void run() {
                        FavouriteDialogFragment.FavouriteAdapter.removeItem(s, clickedChatId, cb);
                    }
                }
        );
    }
}
