/*
 * Sends the edit field's text through the chat activity when Enter or the D-pad center key reaches
 * the field. It returns true to consume the key only when something was actually sent.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;

import common.customview.MyEditText;

public final class ChatKeyListener implements View.OnKeyListener {

    public final ChatActivity activity;
    public final MyEditText input;

    public ChatKeyListener(ChatActivity activity, MyEditText myEditText) {
        this.activity = activity;
        this.input = myEditText;
    }

    @Override public final boolean onKey(View v, int keyCode, KeyEvent event) {
        ChatActivity chatActivity = this.activity;
        chatActivity.getClass();
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            final MyEditText et = this.input;
            // With empty text the method returns false, leaving the key to the view's default
            // handling.
            if (et.getText().length() > 0) {
                chatActivity.sendMessage(et.getText().toString(), true);
                return true;
            }
        }
        return false;
    }
}
