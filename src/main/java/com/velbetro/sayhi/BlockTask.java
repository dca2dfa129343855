package com.velbetro.sayhi;

import failures.ClearStateError;
import signout.ClearStateCallback;

/**
 * Discards both outcomes of clearing state; values are only cast.
 */
final class BlockTask implements ClearStateCallback {
    @Override
    public final void onError(Object value) {
        ClearStateError error = (ClearStateError) value;
    }

    @Override
    public final void onResult(Object value) {
        Void result = (Void) value;
    }
}
