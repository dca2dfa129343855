package com.velbetro.sayhi.viewhelper;

import android.view.MotionEvent;
import android.view.View;

public final class SmileyTouchListener implements View.OnTouchListener {
    public final SmileySettingsActivity.TouchHandler owner;
    public final SmileySettingsActivity.SmileyItem item;

    public SmileyTouchListener(SmileySettingsActivity.TouchHandler owner, SmileySettingsActivity.SmileyItem item) {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A true result consumes the touch, so whatever handle returns decides whether the view's
        // own click handling still runs.
        return SmileySettingsActivity.TouchHandler.handle(
                owner,
                item,
                event
        );
    }
}
