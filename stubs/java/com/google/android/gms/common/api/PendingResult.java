// Stand-in for Play services' PendingResult (Play services wearable/base are not served here): the result of a call, handed to a callback.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
