/*
 * One click listener class serves two click sites, chosen by kind: 0 goes to the smiley grid
 * adapter's item click, and any other value goes to SmileyPanel's GIF back handler.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;

public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchClickListener(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void onClick(View v) {
        // target and argument are cast according to kind, so they must be built as a matching
        // pair.
        switch (kind) {
            case 0:
                SmileyPanel.SmileyGridAdapter.onItemClick(
                        (SmileyPanel.SmileyGridAdapter) target,
                        (SmileyPanel.SmileyViewHolder) argument);
                break;

            default:
                ((SmileyPanel) target).onGifBackClicked(
                        (SmileyPanel.SmileyViewModel) argument);
                break;
        }
    }
}
