/*
 * Dispatches one of two background calls by type: 0 runs SearchRequest.search with filters as its
 * page cursor, and any other value runs UpdateRequest.updateField with filters as a String.
 */
package app.request;

import java.io.Serializable;

import callback.UpdateCallback;

public final class RequestRunnable implements Runnable {

    public final String target;
    public final String key;
    public final UpdateCallback callback;
    /**
     * Must hold a long[] cursor or null for type 0, and a String for any other type; a mismatch
     * fails with ClassCastException in run.
     */
    public final Serializable filters;
    public final int type;

    public RequestRunnable(String target, String key, Serializable filters, UpdateCallback callback, int requestType) {
        this.type = requestType;
        this.target = target;
        this.key = key;
        this.filters = filters;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (type) {
            case 0:
                SearchRequest.search(target, key, filters == null ? null : (long[]) filters, callback);
                break;
            default:
                UpdateRequest.updateField(target, key, (String) filters, callback);
        }
    }
}
