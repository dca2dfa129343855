package chatroom.join;

import callback.UpdateCallback;

/**
 * Fetches the crystal balances into the KeyCache off the UI thread; the result goes to the
 * callback.
 */
final class FetchKeysTask implements Runnable {
    final KeyCache cache;
    final UpdateCallback callback;

    FetchKeysTask(KeyCache cache, UpdateCallback callback) {
        this.cache = cache;
        this.callback = callback;
    }

    @Override
    public final void run() {
        KeyCache.fetchKeys(cache, callback);
    }
}
