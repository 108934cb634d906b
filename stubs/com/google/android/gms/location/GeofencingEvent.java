/*
 * Stand-in for Google Play services' GeofencingEvent: reads a transition that the location service
 * fired from the extras of the intent, under the names defined here.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    public static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";

    private final int mTransition;
    private final List<String> mRequestIds;

    private GeofencingEvent(int transition, List<String> requestIds) {
        mTransition = transition;
        mRequestIds = requestIds;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), intent.getStringArrayListExtra(EXTRA_REQUEST_IDS));
    }

    /**
     * Judged from missing extras; Play services reads an error-code extra instead.
     */
    public boolean hasError() {
        return mTransition == -1 || mRequestIds == null;
    }

    public int getGeofenceTransition() {
        return mTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> geofences = new ArrayList<>();
        for (String requestId : mRequestIds) {
            geofences.add(new Geofence.Builder().setRequestId(requestId).build());
        }
        return geofences;
    }
}
