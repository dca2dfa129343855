/*
 * Turns an UpdateCallback call into owner.onPopupAction with the stored SmileyDrawable and the
 * action code; the data argument is ignored, so callers may pass anything.
 */
package com.velbetro.sayhi.viewhelper;

import callback.UpdateCallback;

public final class UpdateForwarder implements UpdateCallback {

    public final SmileyPanel.SmileyGridAdapter owner;
    public final SmileyPanel.SmileyDrawable listener;

    public UpdateForwarder(SmileyPanel.SmileyGridAdapter owner, SmileyPanel.SmileyDrawable listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onUpdate(int action, Object data) {
        owner.onPopupAction(
                listener,
                action
        );
    }
}
