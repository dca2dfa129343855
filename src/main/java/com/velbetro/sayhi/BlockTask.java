/*
 * Receives the outcome of an asynchronous credential-state clear and discards both a successful
 * result and any ClearCredentialException, so failures pass silently.
 */
package com.velbetro.sayhi;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.ClearCredentialException;

final class BlockTask implements CredentialManagerCallback<Void, ClearCredentialException> {
    @Override
    public final void onError(ClearCredentialException value) {
        ClearCredentialException error = value;
    }

    @Override
    public final void onResult(Void value) {
        Void result = value;
    }
}
