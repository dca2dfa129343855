/*
 * When key code 23 or 66 arrives with non-empty input, the text is passed to
 * ChatOfficialActivity.sendTextFrom and the event is consumed. Any other key, or empty input,
 * returns false, so the view handles the event normally.
 */
package com.velbetro.sayhi;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

final class EnterKeyListener implements View.OnKeyListener {
    final ChatOfficialActivity activity;
    final EditText input;

    EnterKeyListener(ChatOfficialActivity a, EditText et) {
        activity=a;
        input=et;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((keyCode == 23 || keyCode == 66) && input.getText().length()> 0) {
            final String text = input.getText().toString();
            ChatOfficialActivity.sendTextFrom(activity,text);
            return true;
        }
        return false;
    }
}
