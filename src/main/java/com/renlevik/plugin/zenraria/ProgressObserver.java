/*
 * Passes each int[] LiveData update to ZenraRiaGridAdapter.updateSelection as an id and a state.
 */
package com.renlevik.plugin.zenraria;

/// Forwards an [id, state] pair to the grid adapter.
public final class ProgressObserver implements androidx.lifecycle.Observer {
    public final ZenraRiaGridAdapter handler;

    public ProgressObserver(ZenraRiaGridAdapter _handler) {
        this.handler = _handler;
    }

    @Override
    public final void onChanged(Object value) {
        int[] progress = (int[]) value;
        int d = ZenraRiaFragment2.DEFAULT_VALUE;
        // Each update needs at least two entries, for example {-1, 0} or {id, 2}.
        this.handler.updateSelection(progress[0], progress[1]);
    }
}
