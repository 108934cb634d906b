/*
 * Stand-in for Google Play services' Status: the outcome of a call to the location service.
 */
package com.google.android.gms.common.api;

public final class Status {

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    @Override
    public String toString() {
        // Prints the bare number; Play services prints the code's name and a resolution.
        return "Status{statusCode=" + mStatusCode + "}";
    }
}
