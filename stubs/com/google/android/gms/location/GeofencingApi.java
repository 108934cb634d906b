/*
 * Stand-in for Google Play services' GeofencingApi: keeps the geofences registered for each
 * PendingIntent, as the device's location service does. Firing transitions is the device's part.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.pm.PackageManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final int SUCCESS = 0;

    private final Map<PendingIntent, List<Geofence>> mRegistered = new HashMap<>();

    /**
     * No check that the client is connected, where Play services throws IllegalStateException; the
     * list also replaces this PendingIntent's earlier geofences instead of adding to them.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent pendingIntent) {
        if (client.getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is not granted");
        }
        mRegistered.put(pendingIntent, new ArrayList<>(geofences));
        return new PendingResult<>(new Status(SUCCESS));
    }

    public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        mRegistered.remove(pendingIntent);
        return new PendingResult<>(new Status(SUCCESS));
    }
}
