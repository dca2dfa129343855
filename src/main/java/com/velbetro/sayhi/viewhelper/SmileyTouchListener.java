/*
 * Passes each touch on a smiley settings item to the static SmileyAdapter.onItemTouch, together
 * with the adapter and view holder captured at construction.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.MotionEvent;
import android.view.View;

import live.alohanow.SmileySettingsActivity;

public final class SmileyTouchListener implements View.OnTouchListener {
    public final SmileySettingsActivity.SmileyAdapter owner;
    public final SmileySettingsActivity.SmileyViewHolder item;

    public SmileyTouchListener(SmileySettingsActivity.SmileyAdapter owner, SmileySettingsActivity.SmileyViewHolder item) {
        this.owner = owner;
        this.item = item;
    }


    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // The boolean is returned unchanged, so it decides whether the touch is consumed.
        return SmileySettingsActivity.SmileyAdapter.onItemTouch(
                owner,
                item,
                event
        );
    }
}
