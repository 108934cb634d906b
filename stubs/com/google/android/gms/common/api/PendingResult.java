/*
 * Stand-in for Google Play services' PendingResult: the result of a call to the location service,
 * handed to the callback that is set.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    /**
     * Runs the callback at once, inside this call; Play services posts it through a Handler.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
