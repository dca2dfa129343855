package com.velbetro.sayhi.viewhelper;

/**
 * The popup host of one smiley grid page: SmileyPopupHelper takes the activity and the popup style
 * from its adapter.
 */
public final class ShowErrorRunnable implements SmileyPopupHelper.PopupHost {
    public final SmileyPanel.SmileyGridAdapter adapter;

    public ShowErrorRunnable(SmileyPanel.SmileyGridAdapter adapter) {
        this.adapter = adapter;
    }
}
