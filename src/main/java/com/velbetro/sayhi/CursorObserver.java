/*
 * Casts each value it observes to a Cursor and passes it to swapCursor on the adapter of the
 * fragment's activity; any other value type fails the cast.
 */
package com.velbetro.sayhi;

import android.database.Cursor;

import androidx.lifecycle.Observer;

public final class CursorObserver implements Observer {

    public final ChatActivity.ChatFragment fragment;

    public CursorObserver(ChatActivity.ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override public final void onChanged(Object obj) {
        this.fragment.activity.adapter.swapCursor((Cursor) obj);


    }
}
