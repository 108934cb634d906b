/*
 * Stand-in for Google Play services' Geofence: a region that the location service watches. The
 * device, not here, watches the region, so only the request id is kept.
 */
package com.google.android.gms.location;

public class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final int GEOFENCE_TRANSITION_EXIT = 2;
    public static final long NEVER_EXPIRE = -1L;

    private final String mRequestId;

    private Geofence(String requestId) {
        mRequestId = requestId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public static class Builder {

        private String mRequestId;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        /**
         * Builds even with no request id set, where Play services throws IllegalArgumentException.
         */
        public Geofence build() {
            return new Geofence(mRequestId);
        }
    }
}
