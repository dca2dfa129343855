/*
 * Popup button handler: sends action 1 with its SmileyDrawable to the updater, then dismisses the
 * popup.
 */
package com.velbetro.sayhi.viewhelper;

import android.view.View;
import android.widget.PopupWindow;

import callback.UpdateCallback;

public final class PopupUpdateOneListener implements View.OnClickListener {

    public final UpdateCallback updater;
    public final SmileyPanel.SmileyDrawable item;
    public final PopupWindow popup;

    public PopupUpdateOneListener(UpdateForwarder updater, SmileyPanel.SmileyDrawable item, PopupWindow popup) {
        this.updater = updater;
        this.item = item;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        // The updater runs before dismiss, while the popup is still showing.
        updater.onUpdate(1, item);
        popup.dismiss();
    }
}
